/* Stand-in for the SO kernel framework (not the product): a set of data looked up by name. */
package so.kernel.core;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Data by name. */
public class DataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Data> data = new LinkedHashMap<String, Data>();

    public DataSet() {
    }

    public void add(Data d) {
        data.put(d.getName(), d);
    }

    /** The data of that name, or null. */
    public Data de(String name) {
        return data.get(name);
    }
}
