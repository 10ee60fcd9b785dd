/*
 * Runs aggregate functions such as COUNT or SUM over the rows a DbCursorBuilder would select, by
 * wrapping that query as a subquery through the resolver's projection and sort-order strings.
 * addAggregate records function and column pairs and collects the columns the inner SELECT must
 * return. query then sends them together with the wrapped builder's URI, selection and arguments.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbAggregatedDataBuilder {

    private final DbCursorBuilder cursorBuilder;
    private final List<Pair<FunctionType, String>> aggregates = new ArrayList<>();
    /**
     * A set, so a column used by several aggregates is selected only once in the inner query; its
     * iteration order is unspecified.
     */
    private final Set<String> selectedColumns = new HashSet<>();

    public enum FunctionType {
        COUNT, SUM, TOTAL, AVG, MAX, MIN;

        public String format(String column) {
            return name() + "(" + column + ")";
        }
    }

    public DbAggregatedDataBuilder(DbCursorBuilder cursorBuilder) {
        this.cursorBuilder = cursorBuilder;
    }

    /**
     * The final projection element opens the subquery. For example, SUM on duration gives
     * ["SUM(duration)", "* FROM (SELECT duration"], and buildLimitSuffix later supplies the
     * closing parenthesis through the sort-order argument.
     */
    private String[] buildProjection() {
        String[] projection = new String[aggregates.size() + 1];
        for (int i = 0; i < aggregates.size(); i++) {
            Pair<FunctionType, String> pair = aggregates.get(i);
            projection[i] = pair.first.format(pair.second);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("* FROM (").append("SELECT ").append(TextUtils.join(",", selectedColumns));
        projection[aggregates.size()] = sb.toString();
        return projection;
    }

    private String buildLimitSuffix() {
        String sortOrderWithLimit = cursorBuilder.getSortOrderWithLimit();
        if (sortOrderWithLimit == null) {
            // Keeping the wrapped builder's ORDER BY and limit inside the parentheses makes the
            // limit bound the rows being aggregated rather than the aggregate result.
            return ")";
        } else {
            return sortOrderWithLimit + ")";
        }
    }

    public void addAggregate(FunctionType functionType, String column) {
        aggregates.add(new Pair<>(functionType, column));
        selectedColumns.add(column);
    }

    public Cursor query(Context context) {
        return context.getContentResolver().query(
                cursorBuilder.getUri(), buildProjection(),
                cursorBuilder.getSelection(), cursorBuilder.getSelectionArgs(),
                buildLimitSuffix());
    }
}
