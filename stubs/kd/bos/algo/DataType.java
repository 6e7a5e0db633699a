// Stand-in of the host platform: the type of a data set field, taken from the SQL column type.
package kd.bos.algo;

import java.sql.Types;

public enum DataType {
    LongType, IntegerType, BigDecimalType, BooleanType, StringType, OtherType;

    static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.BIGINT: return LongType;
            case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return IntegerType;
            case Types.DECIMAL: case Types.NUMERIC: return BigDecimalType;
            case Types.BOOLEAN: case Types.BIT: return BooleanType;
            case Types.VARCHAR: case Types.CHAR: case Types.NVARCHAR: return StringType;
            default: return OtherType;
        }
    }
}
