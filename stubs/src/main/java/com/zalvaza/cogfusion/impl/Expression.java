// Stand-in for the BI server of the client library (com.zalvaza.cogfusion), written from the project's callers: an expression of a report spec (data item, filter), parsed and evaluated over the rows of a package's table.
package com.zalvaza.cogfusion.impl;

import com.zalvaza.cogfusion.IBoundRangeParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;
import com.zalvaza.cogfusion.IUnboundedEndRangeParmValueItem;
import com.zalvaza.cogfusion.IUnboundedStartRangeParmValueItem;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Model references ([ns].[subject].[item]), data item references ([item]), parameters (?name?),
 * numbers, 'strings', arithmetic, || , comparisons, in (...), in ?p?, in_range ?p?, is [not] null,
 * contains, starts with, like, and, or, not, and the functions of FUNCTIONS. Numbers are
 * BigDecimals, other values strings.
 */
public class Expression {

	/** Name, group, syntax and tip of each function; the summaries work on the rows of the current group. */
	static final String[][] FUNCTIONS = { { "total", "Summaries", "total ( expression )", "The sum of the values." },
			{ "count", "Summaries", "count ( expression )", "The number of values that are not null." },
			{ "minimum", "Summaries", "minimum ( expression )", "The smallest value." },
			{ "maximum", "Summaries", "maximum ( expression )", "The largest value." },
			{ "average", "Summaries", "average ( expression )", "The average of the values." },
			{ "upper", "Common Functions", "upper ( string_expression )", "The text in upper case." },
			{ "lower", "Common Functions", "lower ( string_expression )", "The text in lower case." },
			{ "abs", "Common Functions", "abs ( numeric_expression )", "The absolute value." },
			{ "round", "Common Functions", "round ( numeric_expression, integer_expression )", "The value rounded to the given number of decimals." } };
	static final List<String> SUMMARIES = Arrays.asList("total", "count", "minimum", "maximum", "average");

	private static final Pattern TOKEN = Pattern.compile("\\s*(\\[[^\\]]*\\]|'(?:[^']|'')*'|\\?[^?]*\\?|\\d+(?:\\.\\d+)?|[A-Za-z_][A-Za-z_0-9]*|<>|!=|<=|>=|\\|\\||[-+*/=<>(),.])");

	/** What an expression reads: the current row (or group of rows), the data items and the parameter values. */
	public interface Scope {
		Object column(Expression aReference);

		Object item(String aName);

		/** The values given for the parameter, null when none was given. */
		List<?> param(String aName);

		/** The rows of the current group, each as a scope of its own. */
		List<Scope> rows();
	}

	/** Evaluating needed a parameter that has no value. */
	public static class MissingParameter extends RuntimeException {
		public final String name;

		MissingParameter(String aName) {
			super("no value for the parameter " + aName);
			name = aName;
		}
	}

	public final String op;
	public final String text;
	public final List<Expression> args;

	private Expression(String aOp, String aText, Expression... aArgs) {
		op = aOp;
		text = aText;
		args = new ArrayList<Expression>(Arrays.asList(aArgs));
	}

	/** @throws IllegalArgumentException when the text is no valid expression */
	public static Expression parse(String aText) {
		List<String> tokens = new ArrayList<String>();
		Matcher matcher = TOKEN.matcher(aText);
		int at = 0;
		while (matcher.find(at) && matcher.start() == at) {
			tokens.add(matcher.group(1));
			at = matcher.end();
		}
		if (aText.substring(at).trim().length() > 0) {
			throw new IllegalArgumentException("parsing error before or near position " + at + " of [" + aText + "]");
		}
		Parser parser = new Parser(tokens, aText);
		Expression expression = parser.or();
		if (parser.at < tokens.size()) {
			throw parser.error();
		}
		return expression;
	}

	/** The parts of a model reference, without brackets: [Sales].[Orders].[Region] gives Sales, Orders, Region. */
	public List<String> parts() {
		List<String> parts = new ArrayList<String>();
		for (Expression each : args) {
			parts.add(each.text);
		}
		return parts;
	}

	/** This node and every node below it with one of the operations. */
	public List<Expression> find(String... aOps) {
		List<Expression> found = new ArrayList<Expression>();
		if (Arrays.asList(aOps).contains(op)) {
			found.add(this);
		}
		for (Expression each : args) {
			found.addAll(each.find(aOps));
		}
		return found;
	}

	public boolean isSummary() {
		for (Expression each : find("fn")) {
			if (SUMMARIES.contains(each.text)) {
				return true;
			}
		}
		return false;
	}

	public Object evaluate(Scope aScope) {
		if (op.equals("num")) {
			return new BigDecimal(text);
		} else if (op.equals("str")) {
			return text;
		} else if (op.equals("ref")) {
			return aScope.column(this);
		} else if (op.equals("item")) {
			return aScope.item(text);
		} else if (op.equals("param")) {
			List<Object> values = values(aScope);
			return values.isEmpty() ? null : values.get(0);
		} else if (op.equals("fn")) {
			return function(aScope);
		} else if (op.equals("and") || op.equals("or")) {
			boolean left = Boolean.TRUE.equals(args.get(0).evaluate(aScope));
			return op.equals("and") ? left && Boolean.TRUE.equals(args.get(1).evaluate(aScope)) : left || Boolean.TRUE.equals(args.get(1).evaluate(aScope));
		} else if (op.equals("not")) {
			return !Boolean.TRUE.equals(args.get(0).evaluate(aScope));
		} else if (op.equals("isnull")) {
			return args.get(0).evaluate(aScope) == null;
		} else if (op.equals("neg")) {
			Object value = args.get(0).evaluate(aScope);
			return value == null ? null : number(value).negate();
		}
		Object left = args.get(0).evaluate(aScope);
		if (op.equals("in") || op.equals("=")) {
			for (Object each : args.get(1).values(aScope)) {
				if (left != null && compare(left, each) == 0) {
					return true;
				}
			}
			return false;
		} else if (op.equals("in_range")) {
			return inRange(left, aScope.param(args.get(1).text), aScope);
		}
		Object right = args.get(1).evaluate(aScope);
		if (op.equals("||")) {
			return left == null || right == null ? null : text(left) + text(right);
		} else if ("+-*/".contains(op)) {
			if (left == null || right == null) {
				return null;
			}
			BigDecimal a = number(left), b = number(right);
			return op.equals("+") ? a.add(b) : op.equals("-") ? a.subtract(b) : op.equals("*") ? a.multiply(b) : a.divide(b, MathContext.DECIMAL64);
		} else if (op.equals("contains") || op.equals("starts") || op.equals("like")) {
			String value = text(left), pattern = text(right);
			return value != null && pattern != null && (op.equals("contains") ? value.contains(pattern) : op.equals("starts") ? value.startsWith(pattern)
					: value.matches(Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q")));
		}
		int result = compare(left, right);
		return left != null && right != null
				&& (op.equals("<>") ? result != 0 : op.equals("<") ? result < 0 : op.equals(">") ? result > 0 : op.equals("<=") ? result <= 0 : result >= 0);
	}

	/** The values of a list or a parameter, or the single value of anything else. */
	private List<Object> values(Scope aScope) {
		List<Object> values = new ArrayList<Object>();
		if (op.equals("list")) {
			for (Expression each : args) {
				values.add(each.evaluate(aScope));
			}
		} else if (op.equals("param")) {
			List<?> items = aScope.param(text);
			if (items == null) {
				throw new MissingParameter(text);
			}
			for (Object each : items) {
				values.add(each instanceof ISimpleParmValueItem ? ((ISimpleParmValueItem) each).getUse() : each);
			}
		} else {
			values.add(evaluate(aScope));
		}
		return values;
	}

	private boolean inRange(Object aValue, List<?> aItems, Scope aScope) {
		if (aItems == null) {
			throw new MissingParameter(args.get(1).text);
		}
		for (Object each : aItems) {
			ISimpleParmValueItem start = null, end = null;
			Boolean inclusive = Boolean.TRUE;
			if (each instanceof IBoundRangeParmValueItem) {
				start = ((IBoundRangeParmValueItem) each).getStart();
				end = ((IBoundRangeParmValueItem) each).getEnd();
				inclusive = ((IBoundRangeParmValueItem) each).getInclusive();
			} else if (each instanceof IUnboundedEndRangeParmValueItem) {
				start = ((IUnboundedEndRangeParmValueItem) each).getStart();
				inclusive = ((IUnboundedEndRangeParmValueItem) each).getInclusive();
			} else if (each instanceof IUnboundedStartRangeParmValueItem) {
				end = ((IUnboundedStartRangeParmValueItem) each).getEnd();
				inclusive = ((IUnboundedStartRangeParmValueItem) each).getInclusive();
			} else {
				start = end = (ISimpleParmValueItem) each;
			}
			boolean closed = inclusive == null || inclusive.booleanValue();
			int low = start == null ? 1 : compare(aValue, start.getUse());
			int high = end == null ? -1 : compare(aValue, end.getUse());
			if (aValue != null && (closed ? low >= 0 && high <= 0 : low > 0 && high < 0)) {
				return true;
			}
		}
		return false;
	}

	private Object function(Scope aScope) {
		if (SUMMARIES.contains(text)) {
			List<Object> values = new ArrayList<Object>();
			for (Scope each : aScope.rows()) {
				Object value = args.get(0).evaluate(each);
				if (value != null) {
					values.add(value);
				}
			}
			return summarize(text, values);
		}
		Object value = args.get(0).evaluate(aScope);
		if (value == null) {
			return null;
		} else if (text.equals("upper") || text.equals("lower")) {
			return text.equals("upper") ? text(value).toUpperCase() : text(value).toLowerCase();
		} else if (text.equals("abs")) {
			return number(value).abs();
		}
		return number(value).setScale(args.size() > 1 ? number(args.get(1).evaluate(aScope)).intValue() : 0, BigDecimal.ROUND_HALF_UP);
	}

	/** A summary (total, count, minimum, maximum, average) of values that are not null. */
	static Object summarize(String aSummary, List<Object> aValues) {
		if (aSummary.equals("count")) {
			return new BigDecimal(aValues.size());
		} else if (aValues.isEmpty()) {
			return null;
		} else if (aSummary.equals("minimum") || aSummary.equals("maximum")) {
			Object found = aValues.get(0);
			for (Object each : aValues) {
				int result = compare(each, found);
				found = aSummary.equals("minimum") ? (result < 0 ? each : found) : (result > 0 ? each : found);
			}
			return found;
		}
		BigDecimal total = BigDecimal.ZERO;
		for (Object each : aValues) {
			total = total.add(number(each));
		}
		return aSummary.equals("total") ? total : total.divide(new BigDecimal(aValues.size()), MathContext.DECIMAL64).stripTrailingZeros();
	}

	static BigDecimal number(Object aValue) {
		try {
			return aValue instanceof BigDecimal ? (BigDecimal) aValue : new BigDecimal(text(aValue).trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("the value [" + aValue + "] is not a number");
		}
	}

	static String text(Object aValue) {
		return aValue == null ? null : aValue instanceof BigDecimal ? ((BigDecimal) aValue).toPlainString() : String.valueOf(aValue);
	}

	/** Numbers compare as numbers, a number and a text that reads as one too; anything else as text. Null comes first. */
	static int compare(Object aLeft, Object aRight) {
		if (aLeft == null || aRight == null) {
			return aLeft == aRight ? 0 : aLeft == null ? -1 : 1;
		}
		if (aLeft instanceof BigDecimal || aRight instanceof BigDecimal) {
			try {
				return number(aLeft).compareTo(number(aRight));
			} catch (IllegalArgumentException e) {
				// not both numbers: compare as text
			}
		}
		return text(aLeft).compareTo(text(aRight));
	}

	/** Recursive descent over the tokens, from the loosest operator (or) to the tightest (a value). */
	private static class Parser {
		private final List<String> tokens;
		private final String source;
		int at;

		Parser(List<String> aTokens, String aSource) {
			tokens = aTokens;
			source = aSource;
		}

		Expression or() {
			Expression left = and();
			while (take("or")) {
				left = new Expression("or", null, left, and());
			}
			return left;
		}

		Expression and() {
			Expression left = not();
			while (take("and")) {
				left = new Expression("and", null, left, not());
			}
			return left;
		}

		Expression not() {
			return take("not") ? new Expression("not", null, not()) : comparison();
		}

		Expression comparison() {
			Expression left = sum();
			String next = peek();
			if (next == null) {
				return left;
			} else if (Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=", "contains", "like").contains(next.toLowerCase())) {
				at++;
				return new Expression(next.equals("!=") ? "<>" : next.toLowerCase(), null, left, sum());
			} else if (take("starts")) {
				expect("with");
				return new Expression("starts", null, left, sum());
			} else if (take("is")) {
				boolean negated = take("not");
				expect("null");
				Expression isNull = new Expression("isnull", null, left);
				return negated ? new Expression("not", null, isNull) : isNull;
			}
			boolean negated = take("not");
			Expression test;
			if (take("in")) {
				test = new Expression("in", null, left, peek() != null && peek().startsWith("?") ? value() : list());
			} else if (take("in_range")) {
				Expression param = value();
				if (!param.op.equals("param")) {
					throw error();
				}
				test = new Expression("in_range", null, left, param);
			} else if (negated) {
				throw error();
			} else {
				return left;
			}
			return negated ? new Expression("not", null, test) : test;
		}

		Expression list() {
			expect("(");
			Expression list = new Expression("list", null);
			do {
				list.args.add(sum());
			} while (take(","));
			expect(")");
			return list;
		}

		Expression sum() {
			Expression left = product();
			while ("+".equals(peek()) || "-".equals(peek()) || "||".equals(peek())) {
				left = new Expression(tokens.get(at++), null, left, product());
			}
			return left;
		}

		Expression product() {
			Expression left = value();
			while ("*".equals(peek()) || "/".equals(peek())) {
				left = new Expression(tokens.get(at++), null, left, value());
			}
			return left;
		}

		Expression value() {
			String token = peek();
			if (token == null) {
				throw error();
			}
			at++;
			if (token.equals("-")) {
				return new Expression("neg", null, value());
			} else if (token.equals("(")) {
				Expression inner = or();
				expect(")");
				return inner;
			} else if (Character.isDigit(token.charAt(0))) {
				return new Expression("num", token);
			} else if (token.startsWith("'")) {
				return new Expression("str", token.substring(1, token.length() - 1).replace("''", "'"));
			} else if (token.startsWith("?")) {
				return new Expression("param", token.substring(1, token.length() - 1));
			} else if (token.startsWith("[")) {
				StringBuilder reference = new StringBuilder(token);
				List<Expression> parts = new ArrayList<Expression>();
				parts.add(new Expression("part", token.substring(1, token.length() - 1)));
				while (".".equals(peek())) {
					String part = ++at < tokens.size() ? tokens.get(at++) : "";
					if (!part.startsWith("[")) {
						throw error();
					}
					reference.append('.').append(part);
					parts.add(new Expression("part", part.substring(1, part.length() - 1)));
				}
				return parts.size() == 1 ? new Expression("item", parts.get(0).text) : new Expression("ref", reference.toString(), parts.toArray(new Expression[0]));
			} else if (Character.isLetter(token.charAt(0)) && take("(")) {
				String name = token.toLowerCase();
				boolean known = false;
				for (String[] each : FUNCTIONS) {
					known |= each[0].equals(name);
				}
				if (!known) {
					throw new IllegalArgumentException("the function " + token + " is unknown in [" + source + "]");
				}
				Expression function = new Expression("fn", name);
				do {
					function.args.add(or());
				} while (take(","));
				expect(")");
				return function;
			}
			at--;
			throw error();
		}

		private String peek() {
			return at < tokens.size() ? tokens.get(at) : null;
		}

		private boolean take(String aToken) {
			if (aToken.equalsIgnoreCase(peek())) {
				at++;
				return true;
			}
			return false;
		}

		private void expect(String aToken) {
			if (!take(aToken)) {
				throw error();
			}
		}

		IllegalArgumentException error() {
			return new IllegalArgumentException("parsing error before or near [" + (peek() == null ? "the end" : peek()) + "] in [" + source + "]");
		}
	}
}
