DROP SCHEMA public CASCADE;
CREATE SCHEMA public;
CREATE TABLE person (
    id serial PRIMARY KEY,
    name varchar(40) NOT NULL UNIQUE,
    age integer,
    points bigint,
    active boolean,
    score double precision,
    born date,
    seen timestamp,
    balance numeric(10,2)
);
CREATE TABLE address (
    id serial PRIMARY KEY,
    person_id integer REFERENCES person (id),
    city varchar(40)
);
CREATE TABLE note (
    body varchar(100)
);
CREATE TABLE _flag (
    on_hold boolean PRIMARY KEY,
    _label varchar(20),
    two__parts integer
);
CREATE TABLE pg_shadow_copy (id integer PRIMARY KEY);
CREATE VIEW adult AS SELECT * FROM person WHERE age >= 18;
