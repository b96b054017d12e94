/*
 * Runs MybatisjjInterceptor inside a real MyBatis session on a MariaDB database, using plain
 * entity objects passed straight to the mapper. Each test sees an autocommit session and a freshly
 * recreated mybatisjj_row table. The tests check three things: that changes made by the fill
 * callbacks reach the stored row, that the generated key is written into the field marked with
 * TableId, and how the key's Java type and idType change that behaviour. open(fill) replaces the
 * shared session and mapper, so a test must close the current session before calling it again.
 */
package cn.dordatec.mybatisjj.config.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.dordatec.mybatisjj.annotation.TableId;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.datasource.unpooled.UnpooledDataSource;
import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The interceptor in a real MyBatis Configuration against MariaDB; the URL is the system property
 * mybatisjj.jdbc.url.
 */
public class MybatisjjInterceptorTest {

	public interface RowMapper {
		/**
		 * Create or replace empties the table, so every open starts from no rows.
		 */
		@Update("create or replace table mybatisjj_row(id bigint auto_increment primary key, name varchar(50))")
		void create();

		/**
		 * The statement asks for no generated keys, so the id a test reads back after insert has
		 * to come from the interceptor.
		 */
		@Insert("insert into mybatisjj_row(name) values(#{name})")
		int insert(Object entity);

		@Update("update mybatisjj_row set name = #{name} where id = #{id}")
		int update(Object entity);

		@Select("select name from mybatisjj_row where id = #{id}")
		String name(long id);
	}

	/**
	 * Row has no default name, so stored names show exactly what the fill appended.
	 */
	static class Row { @TableId Long id; String name; }
	static class IntRow { @TableId Integer id; String name = "int"; }
	static class StringRow { @TableId String id; String name = "string"; }
	/**
	 * The value -7 with an idType other than auto is expected to survive the insert unchanged.
	 */
	static class InputRow { @TableId(idType = "input") Long id = -7L; String name = "input"; }
	static class BooleanRow { @TableId Boolean id; String name = "boolean"; }

	private SqlSession session;
	private RowMapper mapper;

	@Before
	public void open() {
		open(new BeforeSaveEntityInterceptor() {
			public void insertFill(Object entity) {
				// Only Row is filled, which is why the other entities keep their default names.
				if(entity instanceof Row) ((Row) entity).name += " inserted";
			}

			public void updateFill(Object entity) {
				if(entity instanceof Row) ((Row) entity).name += " updated";
			}
		});
	}

	private void open(BeforeSaveEntityInterceptor fill) {
		String url = System.getProperty("mybatisjj.jdbc.url", "jdbc:mariadb://localhost:3306/test");
		Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(),
				new UnpooledDataSource("org.mariadb.jdbc.Driver", url, "root", "")));
		configuration.addMapper(RowMapper.class);
		configuration.addInterceptor(new MybatisjjInterceptor(fill));
		// Autocommit makes each insert visible to the next select without a commit.
		session = new SqlSessionFactoryBuilder().build(configuration).openSession(true);
		mapper = session.getMapper(RowMapper.class);
		mapper.create();
	}

	@After
	public void close() {
		session.close();
	}

	private Row insert(String name) {
		Row row = new Row();
		row.name = name;
		mapper.insert(row);
		return row;
	}

	@Test
	public void insertFillIsStored() {
		assertEquals("a inserted", mapper.name(insert("a").id));
	}

	@Test
	public void updateFillIsStored() {
		Row row = insert("a");
		row.name = "b";
		mapper.update(row);
		assertEquals("b updated", mapper.name(row.id));
	}

	@Test
	public void eachInsertGetsTheKeyOfItsOwnRow() {
		Row first = insert("first");
		Row second = insert("second");
		assertNotEquals(first.id, second.id);
		assertEquals("first inserted", mapper.name(first.id));
		assertEquals("second inserted", mapper.name(second.id));
	}

	@Test
	public void keyIsWrittenWithoutFillInterceptor() {
		// Closing the session from @Before first keeps only one session open; with a null fill the
		// name stays "a".
		session.close();
		open(null);
		assertEquals("a", mapper.name(insert("a").id));
	}

	@Test
	public void integerAndStringKeysAreWritten() {
		IntRow intRow = new IntRow();
		mapper.insert(intRow);
		assertEquals("int", mapper.name(intRow.id));
		StringRow stringRow = new StringRow();
		mapper.insert(stringRow);
		// The String key holds the generated number as text, so it is parsed back to a long for
		// the query.
		assertEquals("string", mapper.name(Long.parseLong(stringRow.id)));
	}

	@Test
	public void keyThatIsNotAutoIsLeftAsSet() {
		InputRow row = new InputRow();
		mapper.insert(row);
		assertEquals(Long.valueOf(-7L), row.id);
	}

	@Test
	public void unsupportedKeyTypeFailsTheInsert() {
		try {
			mapper.insert(new BooleanRow());
			fail();
		} catch(PersistenceException e) {
			// MyBatis wraps the IllegalArgumentException thrown during the insert in a
			// PersistenceException.
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
	}
}
