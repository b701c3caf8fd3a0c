-- The plan of query 2: a SORT over a PROJECT over a RESTRICT over a TABLE SCAN. A supportive
-- entry (is_supportive 'Y') names its kind by number: 38 a sort key, 28 a projected expression
-- (its info is a position in the projection below), 18 a projection, 15 a function, 12 an
-- operator, 20 a column or a constant.
INSERT INTO admin.qep_tbl VALUES (2, 1, 0, 'SORT', 'N', 40, 12, NULL, 0);
INSERT INTO admin.qep_tbl VALUES (2, 2, 1, '38', 'Y', 0, 0, 'ASC', 1);
INSERT INTO admin.qep_tbl VALUES (2, 3, 2, '28', 'Y', 0, 0, '2', 1);
INSERT INTO admin.qep_tbl VALUES (2, 4, 1, 'PROJECT', 'N', 30, 12, NULL, 0);
INSERT INTO admin.qep_tbl VALUES (2, 5, 4, '18', 'Y', 0, 0, 'name', 1);
INSERT INTO admin.qep_tbl VALUES (2, 6, 4, '15', 'Y', 0, 0, 'upper', 2);
INSERT INTO admin.qep_tbl VALUES (2, 7, 6, '20', 'Y', 0, 0, 'city', 1);
INSERT INTO admin.qep_tbl VALUES (2, 8, 4, 'RESTRICT', 'N', 25, 12, NULL, 0);
INSERT INTO admin.qep_tbl VALUES (2, 9, 8, '12', 'Y', 0, 0, '>', 1);
INSERT INTO admin.qep_tbl VALUES (2, 10, 9, '20', 'Y', 0, 0, 'salary', 1);
INSERT INTO admin.qep_tbl VALUES (2, 11, 9, '20', 'Y', 0, 0, '1000', 2);
INSERT INTO admin.qep_tbl VALUES (2, 12, 8, 'TABLE SCAN', 'N', 20, 100, 'admin.emp', 0);
