// Stand-in for WCDB's com.tencent.wcdb.orm.Field (Tencent WCDB, not loadable here): one column of a
// bound table, with the binding that reads and writes it.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.winq.Expression;

public class Field<T> {
    private final String name;
    private final TableBinding<T> binding;
    private final boolean primary;

    public Field(String name, TableBinding<T> binding, boolean primary) {
        this.name = name;
        this.binding = binding;
        this.primary = primary;
    }

    public String getName() {
        return name;
    }

    public TableBinding<T> getTableBinding() {
        return binding;
    }

    public boolean isPrimary() {
        return primary;
    }

    /** The condition column = value (value bound as a parameter). */
    public Expression eq(String value) {
        return new Expression(name + " = ?", value);
    }

    /** Column names joined for a column list. */
    public static String names(Field<?>[] fields) {
        StringBuilder names = new StringBuilder();
        for (Field<?> field : fields) {
            names.append(names.length() == 0 ? "" : ", ").append(field.name);
        }
        return names.toString();
    }
}
