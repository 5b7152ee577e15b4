package com.talbedex.holdingtaxapps.retrofit;

/**
 * Project : Municipal Holding Tax
 * Description: One quarter of a selection sent to the server: financial year, quarter, whether
 * it is checked and its rank among the outstanding quarters
 */

public class subTask {

    private String FinYear;
    private int QtrNo;
    private boolean IsChecked;
    private int Rank;

    public subTask(String FinYear, int QtrNo, boolean Selected, int Rank) {
        this.FinYear = FinYear;
        this.QtrNo = QtrNo;
        this.IsChecked = Selected;
        this.Rank = Rank;
    }
}
