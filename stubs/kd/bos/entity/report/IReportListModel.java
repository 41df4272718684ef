// Stand-in for the host platform: the result rows of a report (row 1 is the first).
package kd.bos.entity.report;

public interface IReportListModel {
    int getRowCount();

    Object getValue(int row, String key);
}
