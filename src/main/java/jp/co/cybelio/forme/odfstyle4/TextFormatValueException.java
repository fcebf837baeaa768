package jp.co.cybelio.forme.odfstyle4;

final class TextFormatValueException extends RuntimeException {
	protected TextFormatValueException(String property, String data) {
		super("The value [" + data + "] of the [" + property + "] property that I appointed is invalid.");
	}

	/**
	 * スタックトレースを構築しません。
	 */
	public Throwable fillInStackTrace() {
		return null; // do not record the stack trace
	}

	/**
	 * このクラスの簡単な説明を文字列として返します。
	 * 
	 * @return このクラスの簡単な説明
	 */
	public String toString() {
		return getMessage();
	}
}
