package dortavan.beans.trend;

/**
 * DTrendViewerの表示画面の切り替えを受け取るリスナー．
 */
public interface DTrendListener
{
    /**
     * @param screen 0：メニュー，1：グラフ，2：編集画面．
     * @param index 表示したグループのIDX（メニューでは先頭のIDX）．
     */
    public void trendScreenChanged(int screen, int index);
}
