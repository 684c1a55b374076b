/* Stand-in for the SO kernel framework (not the product): the ids of the kernel events used by HTE. */
package so.kernel.core;

/** Kernel event ids. */
public interface KernelEventConstants {

    int DATA_CHANGED = 2;
    int DATA_VERIFY = 3;
    int DOCUMENT_FINAL_VERIFICATION = 49;
    int DOCUMENT_SAVE = 53;
    int DOCUMENT_CLOSE_REQUEST = 82;
    int DOCUMENT_CLOSE = 83;
}
