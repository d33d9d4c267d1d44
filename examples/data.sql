-- Example data of the report data source (dataSource.init in stubs/config/asv.properties).
-- Run at each start of the dispatcher stand-in, so it first drops what it creates.

DROP PROCEDURE set_order_status IF EXISTS;
DROP PROCEDURE set_order_amount IF EXISTS;
DROP TABLE orders IF EXISTS;

-- The orders the example agent "Big orders" watches (examples/content.xml), with the condition
--   select ORDER_ID, CUSTOMER, AMOUNT from ORDERS where AMOUNT > 1000
CREATE TABLE orders (
    order_id INTEGER PRIMARY KEY,
    customer VARCHAR(40) NOT NULL,
    amount   DECIMAL(12,2) NOT NULL,
    status   VARCHAR(20) NOT NULL
);

INSERT INTO orders (order_id, customer, amount, status) VALUES (1001, 'Acme', 2500.00, 'open');
INSERT INTO orders (order_id, customer, amount, status) VALUES (1002, 'Initech', 89.90, 'open');
INSERT INTO orders (order_id, customer, amount, status) VALUES (1003, 'Umbrella', 430.50, 'shipped');
INSERT INTO orders (order_id, customer, amount, status) VALUES (1004, 'Globex', 1800.00, 'open');
INSERT INTO orders (order_id, customer, amount, status) VALUES (1005, 'Hooli', 1250.00, 'open');

-- Called by a stored procedure task (storedProcedureName set_order_status), once per row of its
-- parameters ORDER_NUMBER and NEW_STATUS.
CREATE PROCEDURE set_order_status(IN order_number INTEGER, IN new_status VARCHAR(20))
    MODIFIES SQL DATA
BEGIN ATOMIC
    UPDATE orders SET status = new_status WHERE order_id = order_number;
END;

-- Run on its own (the stored procedure task "Set order amount", examples/setOrderAmount.xml) to
-- change orders between two runs of "Big orders", once per row of its parameters ORDER_NUMBER
-- and NEW_AMOUNT.
CREATE PROCEDURE set_order_amount(IN order_number INTEGER, IN new_amount DECIMAL(12,2))
    MODIFIES SQL DATA
BEGIN ATOMIC
    UPDATE orders SET amount = new_amount WHERE order_id = order_number;
END;

-- Takes the given number of seconds before it answers 0 (it watches the clock), so a query can
-- be made slow on purpose: the condition of the agent "Slow big orders" (examples/content.xml)
-- joins its orders with (VALUES pause_seconds(20)), which is computed once per run.
DROP FUNCTION pause_seconds IF EXISTS;
CREATE FUNCTION pause_seconds(seconds INTEGER) RETURNS INTEGER
    CONTAINS SQL NOT DETERMINISTIC
BEGIN ATOMIC
    DECLARE ends BIGINT;
    SET ends = UNIX_MILLIS() + 1000 * seconds;
    WHILE UNIX_MILLIS() < ends DO
        SET ends = ends;
    END WHILE;
    RETURN 0;
END;
