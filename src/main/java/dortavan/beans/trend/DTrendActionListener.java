package dortavan.beans.trend;

/**
 * トレンドの各画面（メニュー，ツールバー，編集画面）からの画面切り替えの
 * 要求を受け取るリスナー．
 */
public interface DTrendActionListener
{
    /**
     * @param source 要求を出した画面（DTrendMenu, DTrendSetUpArea, DTrendEditor）
     * @param mode 0または1．意味は画面ごとに異なる
     *             （メニュー：0 グラフ，1 編集／ツールバー：0 メニュー，1 編集／
     *              編集画面：0 メニュー，1 グラフ）．
     */
    public void trendActionPerformed(Object source, int mode);
}
