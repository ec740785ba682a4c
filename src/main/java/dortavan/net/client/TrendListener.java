package dortavan.net.client;

import java.util.EventListener;

/**
 * DTrendModelの変化を受け取るリスナ．
 */
public interface TrendListener extends EventListener {
    /**
     * モデルのデータが変化した．
     */
    public void notifyModelChanged();

    /**
     * トレンドテーブルの1行を受け取った．
     * @param value 行の文字列
     */
    public void notifyModelChanged(String value);

    /**
     * サーバが持つデータの期間 [start, end] (ms) を受け取った．
     */
    public void notifySelectDataChanged(long start, long end);

    /**
     * 表示開始時刻と、サーバが持つデータの期間 [start, end] (ms) を受け取った．
     */
    public void notifySelectDataChanged(long visibleBegin, long start, long end);

    /**
     * 問い合わせ中は部品をロックし、応答後に解除する．
     */
    public void setComponentsLock(boolean lock);
}
