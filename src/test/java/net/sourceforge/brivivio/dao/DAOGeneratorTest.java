/*
 * Loads src/test/resources/schema.sql into the test database, runs DAOGenerator from a written
 * settings file into a fresh directory under target, compiles every generated source together with
 * UseDaos.java using the system Java compiler, and loads the result through its own class loader.
 * A proxy JNDI factory is then installed so that the generated getConnection finds a PostgreSQL
 * DataSource under java:comp/env. The static out, generator and generated fields are set once in
 * generate and shared by every test, so generate must finish before any test runs. The tests check
 * the generated file tree and its regeneration, table and view listing, naming rules and the
 * generated DAOs at run time, and use pg_stat_activity counts to check that no connection is left
 * open.
 */
package net.sourceforge.brivivio.dao;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.tools.ToolProvider;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Generates the DAOs of src/test/resources/schema.sql as main does, compiles them with
 * gen/shop/UseDaos.java and uses them against the database named by the system properties
 * test.jdbcUrl, test.dbUser and test.dbPassword.
 */
public class DAOGeneratorTest {

    /**
     * Each of these system properties falls back to its default only when it is not set.
     */
    static final String URL = System.getProperty("test.jdbcUrl", "jdbc:postgresql://127.0.0.1:5432/brivivio_test");

    static final String USER = System.getProperty("test.dbUser", "postgres");

    static final String PASSWORD = System.getProperty("test.dbPassword", "");

    /**
     * Holds the generated tree and the settings file; runAsMain writes both here, and javaFiles
     * walks it.
     */
    static File out;

    static DAOGenerator generator;

    static ClassLoader generated;

    /** Stands in for the servlet container's JNDI: java:comp/env holds only the DataSource. */
    public static class Jndi implements InitialContextFactory {
        /**
         * Each call builds a new DataSource; the proxy answers only lookup, which is all that the
         * generated getConnection calls.
         */
        public Context getInitialContext(Hashtable<?, ?> environment) {
            PGSimpleDataSource dataSource = new PGSimpleDataSource();
            dataSource.setURL(URL);
            dataSource.setUser(USER);
            dataSource.setPassword(PASSWORD);
            return (Context) Proxy.newProxyInstance(Jndi.class.getClassLoader(), new Class[] {Context.class},
                    (context, method, args) -> {
                        if (!method.getName().equals("lookup")) return null;
                        // Returns the proxy itself, so the second lookup on env goes through this
                        // same handler.
                        if (args[0].equals("java:comp/env")) return context;
                        // Must match the dsnName that runAsMain writes into the settings.
                        if (args[0].equals("jdbc/shop")) return dataSource;
                        // Any other name fails, as a real container's JNDI would.
                        throw new NameNotFoundException(args[0].toString());
                    });
        }
    }

    @BeforeClass
    public static void generate() throws Exception {
        // The schema must be in place before the generator reads the database's tables.
        try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD)) {
            con.createStatement().execute(new String(
                    DAOGeneratorTest.class.getResourceAsStream("/schema.sql").readAllBytes()));
        }
        // Must be set before runAsMain, which takes basePath and the settings file's place from
        // out.
        out = Files.createTempDirectory(Path.of("target"), "generated").toFile();
        generator = runAsMain("");

        // The classpath holds only JUnit's jar, so UseDaos can assert while the generated code
        // needs nothing beyond the JDK.
        File classes = Files.createTempDirectory(Path.of("target"), "classes").toFile();
        List<String> args = new ArrayList<>(Arrays.asList("-nowarn", "-d", classes.getPath(), "-cp",
                Assert.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                new File(DAOGeneratorTest.class.getResource("/gen/shop/UseDaos.java").toURI()).getPath()));
        args.addAll(javaFiles());
        // A result of 0 means that every file compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        // The test class loader is the parent, so UseDaos and the generated code can reach JUnit
        // and the PostgreSQL driver at run time.
        generated = new URLClassLoader(new URL[] {classes.toURI().toURL()}, DAOGeneratorTest.class.getClassLoader());
        // From here on, new InitialContext() in the generated PostgresqlBase gets the Jndi proxy.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
    }

    /** Writes a settings file and runs the generator the way main does, to the end. */
    static DAOGenerator runAsMain(String tables) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("jdbcDriver", "org.postgresql.Driver");
        settings.setProperty("jdbcUrl", URL);
        settings.setProperty("dbUser", USER);
        settings.setProperty("dbPassword", PASSWORD);
        settings.setProperty("packageName", "gen.shop");
        settings.setProperty("dsnName", "jdbc/shop");
        settings.setProperty("basePath", out.getPath());
        // Passed on as given; the second run of the first test gives a list with uneven spacing.
        settings.setProperty("tables", tables);
        // Not a .java file, so javaFiles leaves it out of the expected tree.
        File file = new File(out, "generator.properties");
        try (FileWriter writer = new FileWriter(file)) {
            settings.store(writer, null);
        }
        DAOGenerator g = new DAOGenerator();
        g.loadSettings(file.getPath());
        g.start();
        g.join();
        return g;
    }

    static List<String> javaFiles() throws Exception {
        return Files.walk(out.toPath()).map(Path::toString).filter(p -> p.endsWith(".java"))
                .collect(Collectors.toList());
    }

    /**
     * Sets only the connection settings, which is enough for getTables and getViews.
     */
    static DAOGenerator connected() {
        DAOGenerator g = new DAOGenerator();
        g.setJdbcUrl(URL);
        g.setDbUser(USER);
        g.setDbPassword(PASSWORD);
        return g;
    }

    /** The connections open to the test database, this one's included. */
    static int backends() throws Exception {
        // The count includes this connection, so every call to backends counts the same way and
        // results can be compared.
        try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD)) {
            ResultSet rs = con.createStatement().executeQuery(
                    "SELECT count(*) FROM pg_stat_activity WHERE datname = current_database()");
            rs.next();
            return rs.getInt(1);
        }
    }

    /** Waits a little for closed connections' backends to end, then checks none is left open. */
    static void assertNoneLeftOpen(int before) throws Exception {
        // Polls at most 50 times, 100 ms apart, so it waits about five seconds at most.
        for (int i = 0; i < 50 && backends() > before; i++) {
            Thread.sleep(100);
        }
        assertTrue(backends() <= before);
    }

    static void use(String method) throws Throwable {
        try {
            generated.loadClass("gen.shop.UseDaos").getMethod(method).invoke(null);
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so that an assertion failing inside UseDaos fails
            // this test with its own message.
            throw e.getCause();
        }
    }

    @Test
    public void mainWritesTheTreeAndKeepsTheDaoFiles() throws Exception {
        // "Done." is the current operation once a run has finished without error.
        assertEquals("Done.", generator.getCurOp());
        String pkg = out + "/gen/shop/";
        Set<String> expected = new HashSet<>();
        for (String t : new String[] {"Person", "Address", "Note", "_Flag"}) {
            for (String f : new String[] {"dto/" + t, "dto/" + t + "PK", "dao/" + t + "DaoBase", "dao/" + t + "Dao",
                    "exception/" + t + "DaoException", "postgresql/Postgresql" + t + "DaoBaseImpl",
                    "postgresql/Postgresql" + t + "DaoImpl"}) {
                expected.add(pkg + f + ".java");
            }
        }
        for (String f : new String[] {"exception/DaoException", "factory/DaoFactory", "factory/PostgresqlDaoFactory",
                "PostgresqlBase"}) {
            expected.add(pkg + f + ".java");
        }
        assertEquals(expected, new HashSet<>(javaFiles()));

        Path dao = Path.of(pkg + "dao/PersonDao.java");
        Path daoBase = Path.of(pkg + "dao/PersonDaoBase.java");
        // Both files get a marker; the Dao file is written only when it is missing, while the
        // DaoBase file is rewritten on every run.
        Files.writeString(dao, Files.readString(dao) + "// by hand\n");
        Files.writeString(daoBase, Files.readString(daoBase) + "// by hand\n");
        int before = backends();
        // The regeneration with an explicit table list must yield the same tree and close every
        // connection it opened.
        assertEquals("Done.", runAsMain("person, address,note,_flag,pg_shadow_copy").getCurOp());
        assertNoneLeftOpen(before);
        assertTrue(Files.readString(dao).endsWith("// by hand\n"));
        assertFalse(Files.readString(daoBase).contains("// by hand"));
        assertEquals(expected, new HashSet<>(javaFiles()));
    }

    @Test
    public void listsTablesAndViews() throws Exception {
        int before = backends();
        assertEquals(Set.of("person", "address", "note", "_flag", "pg_shadow_copy"),
                new HashSet<>(Arrays.asList(connected().getTables())));
        assertArrayEquals(new String[] {"adult"}, connected().getViews());
        assertNoneLeftOpen(before);
    }

    @Test
    public void namesJavaAfterTheDatabase() {
        // The cases cover underscores between words, upper case kept, a trailing underscore, null,
        // a leading underscore and a doubled underscore.
        assertEquals("OrderLineId", Column.createJavaName("order_line_id"));
        assertEquals("ORDERID", Column.createJavaName("ORDER_ID"));
        assertEquals("SchemaTbl", Column.createJavaName("schema.tbl"));
        assertEquals("Id", Column.createJavaName("id_"));
        assertEquals("", Column.createJavaName(null));
        assertEquals("_Id", Column.createJavaName("_id"));
        assertEquals("A_B", Table.createJavaName("a__b"));
        assertEquals("orderId", Column.lowerCaseFirstChar("OrderId"));
        assertEquals("x", Column.lowerCaseFirstChar("X"));
        assertEquals("orderLineId", new Column("t", "order_line_id", Types.INTEGER, "int4", 10).getJavaName());
    }

    @Test
    public void generatedDaosReachTheDatabase() throws Throwable {
        // Runs the generated DAOs against the database through UseDaos.daos.
        use("daos");
    }

    @Test
    public void orderByRules() throws Throwable {
        // Runs UseDaos.orderBy, which uses the order by, limit and offset state of PostgresqlBase.
        use("orderBy");
    }
}
