// Stand-in for WCDB's com.tencent.wcdb.orm.TableBinding (Tencent WCDB, not loadable here): what
// WCDB's code generator writes for a bound class: its columns, how a column of an object is bound to
// a statement, and how an object is read back from a row.
package com.tencent.wcdb.orm;

import com.tencent.wcdb.core.PreparedStatement;

import java.util.List;

public interface TableBinding<T> {
    List<Field<T>> allBindingFields();

    void bindField(T object, Field<T> field, int index, PreparedStatement preparedStatement);

    <R extends T> R extractObject(Field<T>[] fields, PreparedStatement preparedStatement, Class<R> cls);
}
