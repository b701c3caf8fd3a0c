-- The plan table that selleRio.QEPTree reads: one row for each plan operator (is_supportive other
-- than 'Y') and each supportive entry ('Y') of a query's plan, a parent before what hangs below it.
CREATE SCHEMA admin AUTHORIZATION DBA;

CREATE TABLE admin.qep_tbl (
    query_id      INTEGER NOT NULL,
    node_id       INTEGER NOT NULL,
    parent_id     INTEGER,
    node_type     VARCHAR(40),
    is_supportive CHAR(1),
    cost          DOUBLE,
    cardinality   DOUBLE,
    node_info     VARCHAR(1000),
    child_number  INTEGER,
    PRIMARY KEY (query_id, node_id)
);
