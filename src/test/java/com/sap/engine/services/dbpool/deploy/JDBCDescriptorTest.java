/*
 * Checks that JDBCDescriptor.getInfo hides confidential values for JDBC 1.x and 2.0 descriptors,
 * and hides more when the descriptor is the default data source. It also checks that clone
 * produces an equal, separate copy and how the SQL engine counts toward equality.
 */
package com.sap.engine.services.dbpool.deploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;
import org.junit.jupiter.api.Test;

class JDBCDescriptorTest {

  /**
   * The password is set twice, through the setter and as the property "PassWord", so that masking
   * can be checked on both routes.
   */
  private static JDBCDescriptor descriptor1x(boolean defaultDS) {
    JDBCDescriptor descr = new JDBCDescriptor();
    descr.setDataSourceName("ds");
    descr.setDriverClassName("org.h2.Driver");
    descr.setURL("jdbc:h2:mem:x");
    descr.setUsername("sa");
    descr.setPassword("secret");
    descr.setAliases(new String[] {"a1", "a2"});
    descr.setDefaultDS(defaultDS);
    Properties props = new Properties();
    props.setProperty("PassWord", "other");
    props.setProperty("loginTimeout", "5");
    descr.setProps1x(props);
    return descr;
  }

  @Test
  void getInfoMasksThePasswordAndMoreForTheDefaultDataSource() {
    // Both passwords are replaced by CONFIDENTIAL_DATA even though the property uses mixed case,
    // while other properties such as loginTimeout are printed as set.
    String info = descriptor1x(false).getInfo();
    assertTrue(info.contains("URL = jdbc:h2:mem:x"), info);
    assertTrue(info.contains("Password = " + JDBCDescriptor.CONFIDENTIAL_DATA), info);
    assertTrue(info.contains("PassWord = " + JDBCDescriptor.CONFIDENTIAL_DATA), info);
    assertTrue(info.contains("loginTimeout = 5"), info);
    assertFalse(info.contains("secret") || info.contains("other"), info);

    // For the default data source the URL and the user are masked as well.
    String defaultInfo = descriptor1x(true).getInfo();
    assertTrue(defaultInfo.contains("URL = " + JDBCDescriptor.CONFIDENTIAL_DATA), defaultInfo);
    assertTrue(defaultInfo.contains("User = " + JDBCDescriptor.CONFIDENTIAL_DATA), defaultInfo);

    // A JDBC 2.0 descriptor prints the ConnectionPoolDataSource class and the props20 properties,
    // with the lowercase "password" masked too.
    JDBCDescriptor descr20 = new JDBCDescriptor();
    descr20.setNewDriver(true);
    descr20.setCPDSClassName("org.h2.jdbcx.JdbcDataSource");
    Properties props20 = new Properties();
    props20.setProperty("password", "pw20");
    descr20.setProps20(props20);
    String info20 = descr20.getInfo();
    assertTrue(info20.contains("ConnectionPoolDataSource classname = org.h2.jdbcx.JdbcDataSource"), info20);
    assertTrue(info20.contains("password = " + JDBCDescriptor.CONFIDENTIAL_DATA), info20);
    assertFalse(info20.contains("pw20"), info20);

    // With null 2.0 properties, and for a brand-new descriptor, the text reports that no
    // additional properties were given.
    descr20.setProps20(null);
    assertTrue(descr20.getInfo().contains("no additional properties specified."));
    assertTrue(new JDBCDescriptor().getInfo().contains("no additional properties specified."));
  }

  @Test
  void cloneIsEqualAndIndependent() {
    JDBCDescriptor original = descriptor1x(false);
    // The clone must be equal and have the same hash code.
    JDBCDescriptor copy = (JDBCDescriptor) original.clone();
    assertEquals(original, copy);
    assertEquals(original.hashCode(), copy.hashCode());

    // Changing the clone's alias array or properties leaves the original as it was, so both are
    // copied rather than shared, and the two descriptors are then no longer equal.
    copy.getAliases()[0] = "changed";
    copy.getProps1x().setProperty("loginTimeout", "9");
    assertEquals("a1", original.getAliases()[0]);
    assertEquals("5", original.getProps1x().getProperty("loginTimeout"));
    assertNotEquals(original, copy);

    // Setting "OPEN_SQL" leaves the copy equal to an original that never set an engine, while
    // "native_sql" makes them differ.
    JDBCDescriptor engine = (JDBCDescriptor) original.clone();
    engine.setSQLEngine("OPEN_SQL");
    assertEquals(original, engine);
    engine.setSQLEngine("native_sql");
    assertNotEquals(original, engine);
  }
}
