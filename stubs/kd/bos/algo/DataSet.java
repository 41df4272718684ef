// Stand-in for the host platform: a query result; only its row meta is read, and closing it has nothing to release.
package kd.bos.algo;

public class DataSet implements AutoCloseable {
    private final RowMeta rowMeta;

    public DataSet(Field[] fields) {
        this.rowMeta = new RowMeta(fields);
    }

    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public void close() {
    }
}
