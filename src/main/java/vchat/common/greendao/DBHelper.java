package vchat.common.greendao;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Query conditions the generated properties don't offer.
 */
public class DBHelper {

    /** Rows whose int column has every bit of flag set (e.g. relation 2 friend, 8 blocked). */
    public static WhereCondition hasFlag(Property property, int flag) {
        return new WhereCondition.StringCondition(
                "(T.\"" + property.columnName + "\" & " + flag + ") = " + flag);
    }
}
