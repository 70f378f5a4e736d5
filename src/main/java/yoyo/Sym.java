package yoyo;

/**
 * A name that can be looked up: a Symbol, or a CompoundSymbol such as a.b.
 */
public interface Sym {
}
