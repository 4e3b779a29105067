/*
 * Drives the shop DAOs through a database round trip: it builds Person and Address objects,
 * inserts them through the factory's DAOs, then checks lookups, counts, custom WHERE and SELECT
 * queries, updating to null, ordered paging, deletes, a table with no key and a duplicate-key
 * failure. The steps in daos() must run in order on empty tables, because each count and page
 * expects exactly the rows added and changed before it. orderBy() only inspects the ORDER BY text
 * that the DAO builds.
 */
package gen.shop;

import static org.junit.Assert.*;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

import gen.shop.dao.*;
import gen.shop.dto.*;
import gen.shop.exception.*;
import gen.shop.factory.*;

/** Uses the DAOs generated from schema.sql; DAOGeneratorTest compiles it with them. */
public class UseDaos {

    /**
     * Every person shares the same values except name and age, so balance queries match all rows.
     * The points value 5000000000 exceeds the int maximum 2147483647, so it needs a long column.
     */
    static Person person(String name, Integer age) {
        Person p = new Person();
        p.setName(name);
        p.setAge(age);
        p.setPoints(5000000000L);
        p.setActive(true);
        p.setScore(2.5);
        p.setBorn(Date.valueOf("1990-02-03"));
        p.setSeen(Timestamp.valueOf("2026-12-16 10:11:12.5"));
        p.setBalance("120.50");
        return p;
    }

    static Address address(PersonPK person, String city) {
        Address a = new Address();
        a.setPersonId(person.getId());
        a.setCity(city);
        return a;
    }

    public static void daos() throws Exception {
        DaoFactory factory = DaoFactory.getDaoFactory();
        assertTrue(factory instanceof PostgresqlDaoFactory);
        PersonDao persons = factory.getPersonDao();
        AddressDao addresses = factory.getAddressDao();

        PersonPK ann = persons.insert(person("Ann", 30));
        // A null key lets the database pick the id, while the explicit 100 below is kept, as the
        // next assertion expects.
        PersonPK bob = persons.insert(person("Bob", 17), null);
        PersonPK cy = persons.insert(person("Cy", 40), 100);
        assertEquals(Integer.valueOf(100), cy.getId());
        assertNotEquals(ann, bob);
        Person expected = person("Ann", 30);
        expected.setId(ann.getId());
        assertEquals(expected, persons.findByPrimaryKey(ann));
        assertEquals(new Person(), new Person().clone());
        assertEquals(new PersonPK(), new PersonPK().clone());
        assertEquals("Cy", persons.findByPrimaryKey(100).getName());
        assertNull(persons.findByPrimaryKey(999));
        assertEquals(bob.getId(), persons.findWhereNameEquals("Bob")[0].getId());
        assertEquals(0, persons.findWhereNameEquals("Dee").length);
        // "120.5" is expected to match the stored "120.50", so the column compares numerically;
        // all three persons match.
        assertEquals(3, persons.findWhereBalanceEquals("120.5").length);

        AddressPK home = addresses.insert(address(ann, "Oslo"));
        addresses.insert(address(ann, "Bergen"));
        addresses.insert(address(cy, "Rome"));
        // findByPerson takes either a raw id or a PersonPK, as the next line shows.
        assertEquals(2, addresses.findByPerson(ann.getId()).length);
        assertEquals("Rome", addresses.findByPerson(cy)[0].getCity());
        // Ann (30) and Cy (40) match; Bob (17) is under 18.
        assertEquals(2, persons.findByWhere("age >= ? AND active = ?", new Object[] {18, true}).length);
        assertArrayEquals(new Object[][] {{"Cy", "Rome"}}, persons.findBySelect(
                "SELECT name, city FROM person JOIN address ON person.id = person_id WHERE city = ?",
                new Object[] {"Rome"}));

        assertEquals(3, persons.countAll());
        assertEquals(1, persons.countByPrimaryKey(ann));
        assertEquals(1, persons.countByPrimaryKey(100));
        // Only Bob is 17 at this point; the update below clears his age.
        assertEquals(1, persons.countWhereAgeEquals(17));
        assertEquals(2, persons.countByWhere("age > ?", new Object[] {20}));

        assertEquals(1, persons.update(bob, person("Bob", null)));
        assertNull(persons.findByPrimaryKey(bob).getAge());

        // Descending by name gives Cy, Bob, Ann; offset 1 skips Cy and limit 2 keeps Bob and Ann.
        persons.setOrderByColumn(PersonDao.COLUMN_NAME, true);
        persons.setLimit(2);
        persons.setOffset(1);
        Person[] page = persons.findAll();
        assertEquals(2, page.length);
        assertEquals("Bob", page[0].getName());
        assertEquals("Ann", page[1].getName());

        assertEquals(1, addresses.delete(home));
        // The row is already gone, so the second delete affects no rows, and three addresses minus
        // one leaves two.
        assertEquals(0, addresses.delete(home));
        assertEquals(2, addresses.countAll());

        NoteDao notes = factory.getNoteDao();
        Note note = new Note();
        note.setBody("no key");
        notes.insert(note);
        assertEquals(1, notes.countWhereBodyEquals("no key"));
        // The note table has no key, so findByPrimaryKey takes no arguments and is expected to
        // return null.
        assertNull(notes.findByPrimaryKey());

        try {
            // Key 100 already belongs to Cy, so the DAO must wrap the database error in
            // PersonDaoException.
            persons.insert(person("Dee", 1), 100);
            fail("duplicate key");
        } catch (PersonDaoException e) {
            assertTrue(e.getCause() instanceof SQLException);
        }
    }

    public static void orderBy() {
        PersonDao persons = DaoFactory.getDaoFactory().getPersonDao();
        assertEquals("", persons.getOrderByClause());
        persons.setOrderByColumn(PersonDao.COLUMN_SIMPLE_NAME);
        assertArrayEquals(new String[][] {{"name"}}, persons.getOrderByColumns());
        assertEquals(" ORDER BY name", persons.getOrderByClause());
        persons.setOrderByColumn("name", true);
        assertEquals(" ORDER BY name DESC", persons.getOrderByClause());
        persons.setOrderByColumn("name", false);
        assertEquals(" ORDER BY name ASC", persons.getOrderByClause());
        // A column given without a direction gets none in the clause.
        persons.setOrderByColumns(new String[][] {{"age", "DESC"}, {"name"}});
        assertEquals(" ORDER BY age DESC, name", persons.getOrderByClause());
    }
}
