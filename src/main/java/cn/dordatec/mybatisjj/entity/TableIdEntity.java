package cn.dordatec.mybatisjj.entity;

/**
 * The id field of an entity: its name and its idType.
 */
public class TableIdEntity {
	private String field;
	/**
	 * Any value but "auto" leaves the entity's id as it was set.
	 */
	private String idType;

	public TableIdEntity(String field, String idType) {
		this.field = field;
		this.idType = idType;
	}

	public String getField() {
		return field;
	}

	public String getIdType() {
		return idType;
	}
}
