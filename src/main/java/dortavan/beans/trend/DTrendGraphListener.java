package dortavan.beans.trend;

/**
 * DTrendGraphのモデルが変化したことを受け取るリスナー．
 */
public interface DTrendGraphListener
{
    /**
     * グラフのモデルのデータが更新された．グラフの再描画の前に呼ばれる．
     */
    public void notifyModelChanged();
}
