/*
 * Builds SQL filter text and a ranking CASE expression from a tree of search keywords, and lets
 * that tree travel through a Parcel. A ColumnKeyword leaf tests one column against a normalized
 * value through PlayerMediaStore.likeClause. A CombinedKeyword joins two subtrees with an operator
 * string, adding parentheses only around a child that uses a different operator. getColumns
 * gathers one set of rank conditions from all leaves, and toCaseSql turns that set into a CASE
 * expression that yields 1 when any condition holds and 2 otherwise. Each Parcel constructor reads
 * fields in the same order that writeToParcel writes them.
 */
package com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.provider.PlayerMediaStore;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Simple keyword filter.
 */
public abstract class SearchKeyword implements Parcelable {
    /**
     * Each entry produces one extra rank condition per leaf in getColumns, so adding a delimiter
     * adds one WHEN branch per column keyword.
     */
    private static final String[] delimiters = {" ", ",", "/"};

    /**
     * @return delimiters that may precede a keyword inside a normalized value.
     */
    static String[] getDelimiters() {
        return delimiters;
    }

    /**
     * Get the search conditions used to rank matches first.
     * Each condition is mapped to 1 in the CASE statement.
     */
    abstract Set<String> getColumns();

    /**
     * Generate SQL search statement.
     */
    abstract String toSql();

    /**
     * @return SQL CASE statement that match with the SearchKeyword.
     */
    String toCaseSql() {
        // Example: conditions A and B give "CASE WHEN A THEN 1 WHEN B THEN 1 ELSE 2 END". The WHEN
        // order follows HashSet iteration and is unspecified, but it cannot change the result
        // because every branch yields 1.
        String ret = "CASE";
        for (String column : getColumns()) {
            ret += " WHEN " + column + " THEN 1";
        }
        ret += " ELSE 2 END";
        return ret;
    }

    /**
     * A leaf that pairs one column expression with one raw search value; the value is normalized
     * on every use rather than when the keyword is built.
     */
    static class ColumnKeyword extends SearchKeyword {
        final String column;
        final String value;

        ColumnKeyword(String column, String value) {
            this.column = column;
            this.value = value;
        }

        /**
         * The column text is concatenated directly in front of the likeClause output, so column
         * must be an expression that can stand on the left of that clause.
         */
        private String buildCondition(String str, boolean strictAtBeginning) {
            return column + PlayerMediaStore.likeClause(str, strictAtBeginning, false);
        }

        @Override
        Set<String> getColumns() {
            // Normalizing here instead of in the constructor keeps value as given, so the Parcel
            // carries the raw text.
            String normalized = PlayerMediaStore.Audio.normalizeText(value);
            Set<String> columns = new HashSet<>();
            // For a value v, the set holds v with strictAtBeginning true, plus " v", ",v" and "/v"
            // each with the flag false: four conditions per leaf.
            columns.add(buildCondition(normalized, true));
            for (String delimiter : getDelimiters()) {
                columns.add(buildCondition(delimiter + normalized, false));
            }
            return columns;
        }

        @Override
        String toSql() {
            String normalized = PlayerMediaStore.Audio.normalizeText(value);
            // The filter uses the flag false and no delimiter prefix, unlike the rank conditions
            // built in getColumns.
            return buildCondition(normalized, false);
        }

        // Parcelable interfaces
        private ColumnKeyword(Parcel in) {
            // The read order must match writeToParcel: column first, then value.
            column = in.readString();
            value = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(column);
            out.writeString(value);
        }

        /**
         * Lets a Parcel rebuild a ColumnKeyword through the private Parcel constructor.
         */
        public static final Creator<ColumnKeyword> CREATOR = new Creator<ColumnKeyword>() {
            public ColumnKeyword createFromParcel(Parcel in) {
                return new ColumnKeyword(in);
            }

            public ColumnKeyword[] newArray(int size) {
                return new ColumnKeyword[size];
            }
        };
    }

    /**
     * An inner node that joins two subtrees with operator; the factory creates these only with
     * "AND" or "OR".
     */
    static class CombinedKeyword extends SearchKeyword {
        final String operator;
        final SearchKeyword left;
        final SearchKeyword right;

        CombinedKeyword(String operator, SearchKeyword left, SearchKeyword right) {
            this.operator = operator;
            this.left = left;
            this.right = right;
        }

        @Override
        Set<String> getColumns() {
            // Returns the union of both children's conditions, so identical conditions from
            // repeated column and word pairs appear only once.
            Set<String> ret = new HashSet<>();
            ret.addAll(left.getColumns());
            ret.addAll(right.getColumns());
            return ret;
        }

        @Override
        String toSql() {
            String str = "";
            // Example: AND(OR(a,b), c) gives "(a OR b) AND c", while AND(AND(a,b), c) gives "a AND
            // b AND c". Leaf children are never wrapped in parentheses.
            if ((left instanceof CombinedKeyword) && !((CombinedKeyword) left).operator.equals(operator)) {
                str += "(" + left.toSql() + ") " + operator;
            } else {
                str += left.toSql() + " " + operator;
            }
            if ((right instanceof CombinedKeyword) && !((CombinedKeyword) right).operator.equals(operator)) {
                str += " (" + right.toSql() + ")";
            } else {
                str += " " + right.toSql();
            }
            return str;
        }

        // Parcelable interfaces
        private CombinedKeyword(Parcel in) {
            operator = in.readString();
            // Reads operator, then left, then right, in the same order writeToParcel writes them;
            // each child is read back as a SearchKeyword.
            left = DeprecatedApiSupportUtil.readParcelable(in, SearchKeyword.class);
            right = DeprecatedApiSupportUtil.readParcelable(in, SearchKeyword.class);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(operator);
            // The same flags are passed on to both children, which recurse through their own
            // writeToParcel.
            out.writeParcelable(left, flags);
            out.writeParcelable(right, flags);
        }

        public static final Parcelable.Creator<CombinedKeyword> CREATOR
                = new Parcelable.Creator<CombinedKeyword>() {
            public CombinedKeyword createFromParcel(Parcel in) {
                return new CombinedKeyword(in);
            }

            public CombinedKeyword[] newArray(int size) {
                return new CombinedKeyword[size];
            }
        };
    }
}
