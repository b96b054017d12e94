package cn.dordatec.mybatisjj.config.interceptor;

/**
 * Implemented by the caller and handed to {@link MybatisjjInterceptor}: fills an entity before it
 * is inserted or updated.
 */
public interface BeforeSaveEntityInterceptor {

	/**
	 * Called with the entity before an insert runs.
	 */
	void insertFill(Object entity);

	/**
	 * Called with the entity before an update runs.
	 */
	void updateFill(Object entity);
}
