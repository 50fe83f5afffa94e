/*
 * Stand-in for Luban (top.zibin.luban, 1.1.x API): decides per path whether to compress;
 * a path it rejects is passed on unchanged.
 */
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
