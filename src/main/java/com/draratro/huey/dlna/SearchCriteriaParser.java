package com.draratro.huey.dlna;

import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchCriteriaParser {

    private static final String DELIMITOR = " \\\"()\t\n\r\f\u000b*";

    // Operators
    private static final int TOKEN_RELOP_EQ = 1000;
    private static final int TOKEN_RELOP_LT = 1001;
    private static final int TOKEN_RELOP_GT = 1002;
    private static final int TOKEN_RELOP_NE = 1003;
    private static final int TOKEN_RELOP_LE = 1004;
    private static final int TOKEN_RELOP_GE = 1005;
    private static final int TOKEN_STRINGOP_CONTAINS = 2000;
    private static final int TOKEN_STRINGOP_NOTCONTAINS = 2001;
    private static final int TOKEN_STRINGOP_DERIVEDFROM = 2002;
    private static final int TOKEN_LOGOP_AND = 3000;
    private static final int TOKEN_LOGOP_OR = 3001;
    private static final int TOKEN_EXISTSOP_EXISTS = 4000;

    // Tokens
    private static final int TOKEN_INVALID = -1; // Invalid token
    private static final int TOKEN_WCHAR = 0; // White space character
    private static final int TOKEN_LPAREN = 1; // (
    private static final int TOKEN_RPAREN = 2; // )
    private static final int TOKEN_STRING = 3; // Name
    private static final int TOKEN_DQUOTE = 4; // "
    private static final int TOKEN_BSLASH = 5; // "\"
    private static final int TOKEN_ASTERISK = 6; // *

    private int mDepth = 0;
    private Tree mTree = null;

    protected int sMode = 0;
    protected final LinkedList<String> sArgsList = new LinkedList<String>();
    protected final static int MODE_TOSTRING = 0;
    protected final static int MODE_SELECTION = 1;
    protected final static int MODE_SELECTIONARGS = 2;

    private Map<String, String> mPropertyMap = null;

    /**
     * The upnp class matched against derivedfrom criteria.
     */
    private String mClass = null;

    private static interface Tree {
        Object getLeft();

        int getOp();

        Object getRight();
    }

    private static class BinTree<E1, E2> implements Tree {
        protected int mOp;
        protected E1 mLeft;
        protected E2 mRight;

        protected final static String FALSE = "0";
        protected final static String TRUE = "1";

        public BinTree(int op, E1 left, E2 right) {
            mOp = op;
            mLeft = left;
            mRight = right;
        }

        @Override
        public E1 getLeft() {
            return mLeft;
        }

        @Override
        public int getOp() {
            return mOp;
        }

        @Override
        public E2 getRight() {
            return mRight;
        }
    }

    private class OpTree extends BinTree<String, String> {
        public OpTree(int op, String left, String right) {
            super(op, left, right);
        }

        private String specialIdExpression(String value) {
            switch (mOp) {
                case TOKEN_RELOP_EQ:
                    final Pattern pattern = Pattern.compile("^\\S+/(\\d+):\\S+$");
                    final Matcher matcher = pattern.matcher(this.mRight);
                    if (matcher.find()) {
                        return matcher.replaceFirst(value + " = $1");
                    }
                    break;
                case TOKEN_EXISTSOP_EXISTS:
                    if (this.mRight.equalsIgnoreCase("true"))
                        return "1";
                    break;
            }
            return "0";
        }

        private String specialPropertyExpression(String prop) {
            if (prop.equalsIgnoreCase("@refID") && this.mOp == TOKEN_EXISTSOP_EXISTS) {
                // "exists true" never matches, "exists false" always matches
                if (this.mRight.equalsIgnoreCase("true")) {
                    return "0";
                }
                return "1";
            }

            if (prop.equalsIgnoreCase("upnp:class")) {
                switch (this.mOp) {
                    case TOKEN_STRINGOP_DERIVEDFROM:
                        // Matches when the configured upnp class derives from
                        // the requested class, or the requested class from it.
                        final String name = mClass;
                        if (name == null)
                            break;
                        if (name.startsWith(this.mRight) || this.mRight.startsWith(name))
                            return "1";
                        break;
                    case TOKEN_EXISTSOP_EXISTS:
                        if (this.mRight.toString().equalsIgnoreCase("true"))
                            return "1";
                        break;
                    default:
                        break;
                }
            }
            return "0";
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();

            String column = mLeft.toString();
            if (mPropertyMap != null && mPropertyMap.containsKey(column)) {
                column = mPropertyMap.get(column);
                if (column == null) {
                    return specialPropertyExpression(mLeft.toLowerCase());
                }
                if (mLeft.equalsIgnoreCase("@id")) {
                    return specialIdExpression(column);
                }
            }
            else if (mClass != null) {
                return "0";
            }
            else {
                column = quoteIdentifier(column);
            }
            builder.append(column);

            // Operator
            switch (mOp) {
                case TOKEN_RELOP_EQ:
                    builder.append(" = ");
                    break;
                case TOKEN_RELOP_GT:
                    builder.append(" > ");
                    break;
                case TOKEN_RELOP_GE:
                    builder.append(" >= ");
                    break;
                case TOKEN_RELOP_LT:
                    builder.append(" < ");
                    break;
                case TOKEN_RELOP_LE:
                    builder.append(" <= ");
                    break;
                case TOKEN_RELOP_NE:
                    builder.append(" != ");
                    break;
            }
            switch (mOp) {
                case TOKEN_STRINGOP_CONTAINS:
                    builder.append(" LIKE ");
                    break;
                case TOKEN_STRINGOP_DERIVEDFROM:
                    builder.append(" LIKE ");
                    break;
                case TOKEN_STRINGOP_NOTCONTAINS:
                    builder.append(" NOT LIKE ");
                    break;
            }
            switch (mOp) {
                case TOKEN_EXISTSOP_EXISTS:
                    if (mRight == null || !mRight.equalsIgnoreCase("true")) {
                        builder.append(" ISNULL");
                    }
                    else {
                        builder.append(" NOTNULL");
                    }
                    break;
                default:
                    // Modify values
                    switch (sMode) {
                        // The values are directly converted to string
                        case MODE_TOSTRING:
                            builder.append(convertStringValue(mOp, mLeft, mRight));
                            break;

                        // The values are replaced with '?'.
                        case MODE_SELECTION:
                            if (mLeft.equalsIgnoreCase("dc:date")) {
                                builder.append(convertTimeStringValue(mRight));
                            }
                            else {
                                builder.append("?");
                            }
                            break;

                        // The string values are added to the list in order.
                        case MODE_SELECTIONARGS:
                            if (!mLeft.equalsIgnoreCase("dc:date")) {
                                sArgsList.add(convertStringValue(mOp, mLeft, mRight));
                            }
                            break;
                    }

                    // Escape character's for LIKE, NOT LIKE and derivedfrom
                    // operator
                    switch (mOp) {
                        case TOKEN_STRINGOP_CONTAINS:
                        case TOKEN_STRINGOP_DERIVEDFROM:
                        case TOKEN_STRINGOP_NOTCONTAINS:
                            builder.append(" ESCAPE '\\'");
                            break;
                    }
                    break;
            }
            return builder.toString();
        }
    }

    private class LogOpTree extends BinTree<Tree, Tree> {
        public LogOpTree(int op, Tree left, Tree right) {
            super(op, left, right);
        }

        @Override
        public String toString() {
            final StringBuilder builder = new StringBuilder();

            builder.append("(");
            builder.append(mLeft);
            builder.append(")");
            switch (mOp) {
                case TOKEN_LOGOP_AND:
                    builder.append(" AND ");
                    break;
                case TOKEN_LOGOP_OR:
                    builder.append(" OR ");
                    break;
                default:
                    builder.append(" UNKNOWN_OP ");
                    break;
            }
            builder.append("(");
            builder.append(mRight);
            builder.append(")");

            return builder.toString();
        }
    }

    private String convertStringValue(int op, String property, String value) {
        if (property != null && property.equalsIgnoreCase("dc:date")) {
            return convertTimeStringValue(value);
        }
        else if (!isStringOp(op)) {
            return value;
        }
        final StringBuilder builder = new StringBuilder("");
        if (op != TOKEN_STRINGOP_DERIVEDFROM) {
            builder.append("%");
        }
        builder.append(value);
        builder.append("%");
        return builder.toString();
    }

    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private String convertTimeStringValue(String value) {
        if (value.matches(".*\\D.*")) {
            // Single quotes are doubled so the value stays inside the SQL literal
            return ("(strftime('%s', '" + value.replace("'", "''") + "', 'localtime') * 1000)");
        }
        else {
            return value;
        }
    }

    private String findDerivedFromClass(Tree tree) {
        if (tree == null) {
            return null;
        }
        switch (tree.getOp()) {
            case TOKEN_STRINGOP_DERIVEDFROM: {
                final OpTree op = (OpTree) tree;
                if (op.getLeft().toString().equalsIgnoreCase("upnp:class")) {
                    return op.getRight().toString();
                }
                break;
            }
            case TOKEN_LOGOP_AND: {
                final LogOpTree op = (LogOpTree) tree;
                String val = findDerivedFromClass(op.getLeft());
                if (val != null) {
                    return val;
                }
                return findDerivedFromClass(op.getRight());
            }
        }
        return null;
    }

    /**
     * Reads a quoted value up to its closing double quote and escapes the
     * wildcards for SQL LIKE operation.
     */
    private static String getEscapedQuote(StringTokenizer tokenizer) {
        final StringBuilder builder = new StringBuilder();
        boolean bslash = false;

        while (true) {
            final String word = tokenizer.nextToken("%_\"\\");
            final char c = word.charAt(0);
            if (c == '"' && !bslash) {
                break;
            }
            else if (c == '%' || c == '_') {
                if (bslash) {
                    // The wildcard takes the place of the preceding backslash
                    builder.setCharAt(builder.length() - 1, c);
                    bslash = false;
                    if (!tokenizer.hasMoreTokens()) {
                        break;
                    }
                    continue;
                }
                else {
                    builder.append('\\');
                }
            }

            bslash = (c == '\\' && !bslash);
            builder.append(word);
            if (!tokenizer.hasMoreTokens()) {
                break;
            }
        }
        return builder.toString();
    }

    private static int getOpType(String word) {
        if (word == null) {
            return TOKEN_INVALID;
        }
        switch (word.length()) {
            case 1:
                switch (word.charAt(0)) {
                    case '=':
                        return TOKEN_RELOP_EQ;
                    case '>':
                        return TOKEN_RELOP_GT;
                    case '<':
                        return TOKEN_RELOP_LT;
                }
                break;
            case 2:
                switch (word.charAt(0)) {
                    case '!':
                        if (word.equals("!=")) {
                            return TOKEN_RELOP_NE;
                        }
                        // nobreak
                    case '<':
                        if (word.equals("<=")) {
                            return TOKEN_RELOP_LE;
                        }
                        // nobreak
                    case '>':
                        if (word.equals(">=")) {
                            return TOKEN_RELOP_GE;
                        }
                        // nobreak
                }
                if (word.equalsIgnoreCase("OR")) {
                    return TOKEN_LOGOP_OR;
                }
                break;
            case 3:
                if (word.equalsIgnoreCase("AND")) {
                    return TOKEN_LOGOP_AND;
                }
                break;
            case 6:
                if (word.equalsIgnoreCase("exists")) {
                    return TOKEN_EXISTSOP_EXISTS;
                }
                break;
            case 8:
                if (word.equalsIgnoreCase("contains")) {
                    return TOKEN_STRINGOP_CONTAINS;
                }
                break;
            case 11:
                if (word.equalsIgnoreCase("derivedfrom")) {
                    return TOKEN_STRINGOP_DERIVEDFROM;
                }
                break;
            default:
                if (word.equalsIgnoreCase("doesNotContain")) {
                    return TOKEN_STRINGOP_NOTCONTAINS;
                }
                break;
        }
        return TOKEN_INVALID;
    }

    private static Token getToken(StringTokenizer tokenizer) {
        while (tokenizer.hasMoreTokens()) {
            final String word = tokenizer.nextToken(DELIMITOR);
            final int type = getTokenType(word);
            if (type == TOKEN_WCHAR) {
                continue;
            }
            return new Token(word, type);
        }
        throw new IllegalArgumentException("Short search criteria");
    }

    private static int getTokenType(String word) {
        if (word == null || word.length() == 0) {
            return TOKEN_INVALID;
        }
        switch (word.charAt(0)) {
            case ' ':
            case '\t':
            case '\r':
            case '\n':
            case '\f':
            case 0x0B:
                return TOKEN_WCHAR;
            case '"':
                return TOKEN_DQUOTE;
            case '\\':
                return TOKEN_BSLASH;
            case '(':
                return TOKEN_LPAREN;
            case ')':
                return TOKEN_RPAREN;
            case '*':
                return TOKEN_ASTERISK;
        }
        final int op = getOpType(word);
        return (op < 0) ? TOKEN_STRING : op;
    }

    private static boolean isBinOp(int op) {
        return (isRelOp(op) || isStringOp(op));
    }

    private static boolean isRelOp(int op) {
        if (op >= TOKEN_RELOP_EQ && op <= TOKEN_RELOP_GE) {
            return true;
        }
        return false;
    }

    private static boolean isStringOp(int op) {
        if (op >= TOKEN_STRINGOP_CONTAINS && op <= TOKEN_STRINGOP_DERIVEDFROM) {
            return true;
        }
        return false;
    }

    private Tree parseRelExp(Token token, StringTokenizer tokenizer) {
        switch (token.getType()) {
            case TOKEN_LPAREN:
                ++mDepth;
                return parseSearchExp(getToken(tokenizer), tokenizer);
            case TOKEN_ASTERISK:
                return null;
        }
        final Token lexp = token;
        token = getToken(tokenizer);
        if (token.getType() < 0) {
            throw new IllegalArgumentException("Illegal operator: " + token);
        }
        if (isBinOp(token.getType())) {
            if (getToken(tokenizer).getType() != TOKEN_DQUOTE) {
                throw new IllegalArgumentException("Double quote is required for quoted value");
            }
            final String rhs = getEscapedQuote(tokenizer);
            if (rhs == null) {
                throw new IllegalArgumentException("Illegal escaped quote");
            }
            return new OpTree(token.getType(), lexp.getName(), rhs);
        }
        else if (token.getType() == TOKEN_EXISTSOP_EXISTS) {
            final Token rhs = getToken(tokenizer);
            if (rhs.getType() != TOKEN_STRING
                    || !(rhs.getName().equalsIgnoreCase("true") || rhs.getName().equalsIgnoreCase(
                            "false"))) {
                throw new IllegalArgumentException("Bad boolean value: " + rhs.getName());
            }
            return new OpTree(token.getType(), lexp.getName(), rhs.getName());
        }
        else {
            throw new IllegalArgumentException("Unsupported operator: " + token);
        }
    }

    private Tree parseSearchExp(Token token, StringTokenizer tokenizer) {
        Tree result;
        boolean grouped = false;
        switch (token.getType()) {
            case TOKEN_LPAREN:
                ++mDepth;
                result = parseSearchExp(getToken(tokenizer), tokenizer);
                grouped = true;
                break;
            case TOKEN_ASTERISK:
                return null;
            default:
                result = parseRelExp(token, tokenizer);
                break;
        }

        // After the words in the parentheses has been parsed, we can now know
        // the value of operand and operator.
        while (tokenizer.hasMoreElements()) {
            switch (getToken(tokenizer).getType()) {
                case TOKEN_RPAREN:
                    --mDepth;
                    if (mDepth < 0)
                        throw new IllegalArgumentException("Non matching right parenses");
                    return result;
                case TOKEN_LOGOP_AND:
                    // expr1 OR expr2 AND expr3
                    // => (expr1 OR (expr2 AND expr3))
                    if (result.getOp() == TOKEN_LOGOP_OR && !grouped) {
                        final Tree exp1 = ((LogOpTree) result).getLeft();
                        final Tree exp2 = ((LogOpTree) result).getRight();
                        final Tree exp3 = parseRelExp(getToken(tokenizer), tokenizer);
                        result = new LogOpTree(TOKEN_LOGOP_OR, exp1, new LogOpTree(TOKEN_LOGOP_AND,
                                exp2, exp3));
                    }
                    else
                    {
                        result = new LogOpTree(TOKEN_LOGOP_AND, result, parseRelExp(
                                getToken(tokenizer), tokenizer));
                    }
                    break;
                case TOKEN_LOGOP_OR:
                    result = new LogOpTree(TOKEN_LOGOP_OR, result, parseRelExp(getToken(tokenizer),
                            tokenizer));
                    grouped = false;
                    break;
            }
        }
        return result;
    }

    private void setMode(int mode) {
        sMode = mode;
        sArgsList.clear();
    }

    public String getDerivedFromClass() {
        synchronized (this) {
            return findDerivedFromClass(mTree);
        }
    }

    public String getSelection() {
        synchronized (this) {
            if (mTree != null) {
                setMode(MODE_SELECTION);
                return mTree.toString();
            }
        }
        return "";
    }

    public String[] getSelectionArgs() {
        synchronized (this) {
            if (mTree != null) {
                setMode(MODE_SELECTIONARGS);
                mTree.toString();
                return sArgsList.toArray(new String[]{});
            }
            else {
                return new String[]{};
            }
        }
    }

    public void parse(String searchCriteria) {
        final StringTokenizer tokenizer = new StringTokenizer(searchCriteria.replaceAll("\\s+$", ""),
                DELIMITOR, true);
        synchronized (this) {
            mDepth = 0;
            mTree = parseSearchExp(getToken(tokenizer), tokenizer);
        }
    }

    public void setPropertyMap(Map<String, String> map) {
        mPropertyMap = map;
    }

    public void setUpnpClass(String className) {
        mClass = className;
    }

    @Override
    public String toString() {
        synchronized (this) {
            if (mTree != null) {
                setMode(MODE_TOSTRING);
                return mTree.toString();
            }
        }
        return "";
    }

    private static class Token {
        private final String mName;
        private final int mType;

        public Token(String name, int type) {
            mName = name;
            mType = type;
        }

        public String getName() {
            return mName;
        }

        public int getType() {
            return mType;
        }

        @Override
        public String toString() {
            return "Token(" + mType + ", " + mName + ")";
        }
    }
}
