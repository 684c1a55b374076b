/* Stand-in for the SO kernel framework (not the product): the operation a document was opened with. */
package so.kernel.core;

import java.io.Serializable;

/** The started operation of a binder, e.g. "Edit". */
public class Operation implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public Operation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
