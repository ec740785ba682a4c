package dortavan.beans;

/**
 * 左辺が右辺以上かを判定する二項式
 */
public class DGreaterEqual extends DBinomialExpression {

	/**
	 * 比較結果を判定する
	 * @param arg1 左辺の値
	 * @param arg2 右辺の値
	 * @return 比較結果 [TRUE : 左辺 >= 右辺 , FALSE : それ以外]
	 */
	public Boolean getEvaluation(Number arg1, Number arg2) {
		// Both sides are compared as doubles, so mixed Number types compare by value.
		if (arg1.doubleValue() >= arg2.doubleValue())
			return Boolean.TRUE;
		return Boolean.FALSE;
	}
}
