package jp.co.cybelio.forme.util.text;

public final class FindSequence
{

	/**
	 * 文字列の先頭から検索対象の文字列を探索します。
	 *
	 * @param str ソース
	 * @param target 抽出対象となる文字列
	 * @return target 文字列を構成する先頭文字の index
	 */
	public static int indexOf(CharSequence str, CharSequence target)
	{
		return indexOf(str, target, 0);
	}
	
	/**
	 * 文字列の内部に存在する文字列を検索します。<br />
	 * 検索対象の文字列が存在しない場合、または検索開始位置が文字列の長さ以上で
	 * 検索対象の文字列が空でない場合は、-1を返します。<br />
	 * 検索対象の文字列が空の場合は検索開始位置を返します(文字列の長さ以上であれば文字列の長さ)。<br />
	 * 
	 * @param str ソース
	 * @param target 抽出対象となる文字列
	 * @param fromIndex 起点とする文字位置
	 * @return target 文字列を構成する先頭文字の index
	 */
	public static int indexOf(CharSequence str, CharSequence target, int fromIndex) 
	{
		//(１)str、target、fromIndexの設定
		int maxStrLength = str.length();
		// Neither str nor target may be null, since both are dereferenced before any check.
		int maxTargetLength = target.length();
		
		//(２) fromIndexが文字列の長さ以上の場合、targetが空なら文字列の長さを、そうでなければ-1を返す
		if (maxStrLength <= fromIndex) {
			return (1 > maxTargetLength) ? maxStrLength : -1;
		}
		
		//(３)fromIndexが0未満の場合0に設定
		int returnIndex = (0 > fromIndex) ? 0 : fromIndex; 
		
		//(３)空のtargetが渡された場合は開始位置を返す
		if (1 > maxTargetLength) {
			return returnIndex;
		}
		
		//(4)source に対しての先頭文字との比較           
		//先頭文字と一致する位置まで繰り返し文字を走査 
		boolean canFind = true;
		// The bound test comes first so charAt is never called past the last possible start, str
		// length minus target length. Example: str "aab" with target "ab" gives a last start of 1.
		for (; ((maxStrLength - maxTargetLength) < returnIndex) || (str.charAt(returnIndex) != target.charAt(0)); ++returnIndex) {
			//一致する位置がソースの長さ - targetの長さを超えれば中断。
			if ((maxStrLength - maxTargetLength) < returnIndex) {
				canFind = false;
				break;
			}
		}
		
		//先頭文字が見つからない場合は -1
		if (false == canFind) {
			return -1;
		}          
		
		//(5)source と target の比較、要素が一致するまでループ              
		//sourceの文字カウンタ                      
		int strIndex = returnIndex + 1; 
		int targetIndex = 1;
		// maxcount is one past the last str position compared. A one-char target skips this loop
		// and returns the first-char match.
		for (int maxcount = ((strIndex) + (maxTargetLength - 1)); strIndex < maxcount; ++strIndex) {
			if (str.charAt(strIndex) != target.charAt(targetIndex)) {
				//(6)比較中に異なる箇所があれば、(4)の状態に戻す。
				for (++returnIndex; ((maxStrLength - maxTargetLength) < returnIndex) || (str.charAt(returnIndex) != target.charAt(0)); ++returnIndex) {
					if ((maxStrLength - maxTargetLength) < returnIndex) {
						return -1;
					}
				}
				
				//新しい先頭位置から比較し直すためにカウンタを戻す(forの増分で returnIndex + 1 になる)
				strIndex = returnIndex;
				maxcount = returnIndex + maxTargetLength;
				
				//targetIndex を初期化
				targetIndex = 1;
				
				//(5)に移行
				continue;
			}
			
			//(7)一致する場合、targetのカウンタを１つ繰りあげる
			++targetIndex;
			
		}
		
		//(8)全ての文字が一致した時点の先頭インデックスを返す
		return returnIndex;
		
	}

	/**
	 * 文字列の末尾から指定の文字を探索します。
	 *   <br />
	 * 公式APIと同等の機能を持ちます。<br />
	 * 
	 * @param str ソース
	 * @param ch 抽出対象となる文字
	 * @return 一致した文字の index、存在しない場合は-1
	 * @see String#lastIndexOf(int)
	 */
	public static int lastIndexOf(CharSequence str, int ch)
	{
		return lastIndexOf(str, ch, str.length() - 1);
	}
	
	/**
	 * 引数のfromIndexから前方に向かって一致する文字を探索します。
	 *   <br />
	 * 公式APIと同等の機能です。<br />
	 * 
	 * @param str ソース
	 * @param ch 抽出対象となる文字
	 * @param fromIndex 起点とする文字位置
	 * @return 一致した文字の index、存在しない場合は-1
	 */
	public static int lastIndexOf(CharSequence str, int ch, int fromIndex)
	{
		//(０) 文字数を取得し、fromIndexが文字数以上であれば末尾の位置から開始する
		int maxCount = str.length();
		
		// A negative fromIndex skips the loop and returns -1, and an empty str returns -1 as well.
		int currentIndex = (maxCount <= fromIndex) ? maxCount - 1 : fromIndex;
				
		//一致する文字が見つかるまで末尾側から走査 
		for (; -1 < currentIndex; --currentIndex) {
			// ch is compared with single char values, so only values up to 0xFFFF can match.
			if (str.charAt(currentIndex) == ch) {
				return currentIndex;
			}
		}
		
		return -1;
	}

	/**
	 * カレントのStringとターゲットStringから一致する文字列を末尾側から探索します。
	 *   <br />
	 * 公式APIと同等の機能を持ちます。<br />
	 * 
	 * @param str ソース
	 * @param target 抽出対象となる文字列
	 * @return target 文字列を構成する先頭文字の index
	 * @see String#lastIndexOf(String)
	 */
	public static int lastIndexOf(CharSequence str, CharSequence target)
	{
		int strCount = str.length(); // ソースの文字列の長さを取得。
		int targetCount = target.length(); // 終了判定に使用するためのカウンタ
		int startIndex = strCount - targetCount; // 探索を始める最も後ろの先頭位置
		
		//(7) ソースより検索対象の文字列が長い場合は-1を返す
		if (0 > startIndex) {
			return -1;
		}
		
		//(7)空のtargetが渡された場合は開始位置を返す
		if (1 > targetCount) {
			// An empty target returns str.length(), the position after the last character.
			return startIndex;
		}
		
		int lastIndex = startIndex + targetCount - 1;
		
		search:
		for (;;) {
			//(7)source に対しての文字とターゲット文字列の最後の文字の比較
			//一致する位置まで文字列の位置をズラす。
			while ((targetCount - 1 <= lastIndex)
					&& str.charAt(lastIndex) != target.charAt(targetCount - 1)) {
				--lastIndex;
			}
			
			//(7)比較の対象になる文字が無い場合は-1を返す
			if (targetCount - 1 > lastIndex) {
				return -1;
			}
			
			//一致している最後の文字の手前から、対象文字列の長さ分だけ前に向かって比較する
			int strIndex = lastIndex - 1;
			int endMatchIndex = strIndex - (targetCount - 1);
			
			int targetIndex = targetCount - 2; // ターゲット側の比較位置
			
			//(７) 比較中に異なる箇所があれば、最後の文字の探索に戻す。
			while(strIndex > endMatchIndex)
			{
				char strChar = str.charAt(strIndex);
				char targetChar = target.charAt(targetIndex);
				--strIndex;
				--targetIndex;
				if (strChar != targetChar) {
					--lastIndex;
					continue search;
				}
			}
			
			//(８) 全て一致した場合は先頭文字の index を返す
			return endMatchIndex + 1;
		}
	}
	
	private FindSequence()
	{
	}
}
