package yoyo;

/**
 * Marks the things that hold parts of an expression: a Context running its list, or the parts of
 * a CompoundSymbol.
 */
public interface ExprList {
}
