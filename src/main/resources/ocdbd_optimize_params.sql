CREATE TABLE IF NOT EXISTS ocdbd_optimize_params (
    id BIGINT PRIMARY KEY,
    enablebalanceservicelog BOOLEAN,
    enablerecordsubscription BOOLEAN,
    balancebatchcount INT
);
MERGE INTO ocdbd_optimize_params KEY (id) VALUES (1970365529106004992, TRUE, TRUE, 100);
