// Stand-in for the host platform: a query result; only its row meta is read.
package kd.bos.algo;

public class DataSet {
    private final RowMeta rowMeta;

    public DataSet(Field[] fields) {
        this.rowMeta = new RowMeta(fields);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }
}
