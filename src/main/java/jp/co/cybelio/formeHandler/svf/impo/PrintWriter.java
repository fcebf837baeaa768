/*
 * Appends log output to a shared StringBuilder, and each print returns this so calls chain. For
 * example, print("a").print(1).println('b') appends "a1b" plus the platform line separator.
 * realPrintWriter lazily wraps the same builder in a java.io.PrintWriter for code that needs a
 * standard writer, so its output and print calls interleave in one buffer.
 */
package jp.co.cybelio.formeHandler.svf.impo;

import java.io.Writer;

/**
 * ログをStringBuilderへ追記する連鎖呼び出し用のライタです。
 */
final class PrintWriter{

	private final StringBuilder out;
	private java.io.PrintWriter realPrintWriter;


	protected PrintWriter( final StringBuilder out ){
		this.out = out;
	}


	protected PrintWriter print( final String s ){
		this.out.append( s );
		return this;
	}

	protected PrintWriter print( final int i ){
		this.out.append( i );
		return this;
	}

	protected PrintWriter print( final char c ){
		this.out.append( c );
		return this;
	}

	protected PrintWriter println( final String s ){
		return this.print( s ).print( System.lineSeparator() );
	}

	protected PrintWriter println( final char c ){
		return this.print( c ).print( System.lineSeparator() );
	}

	protected PrintWriter println( final Object o ){
		return this.println( String.valueOf( o ) );
	}


	/**
	 * 同じStringBuilderへ直接書き込むjava.io.PrintWriterを返します。
	 */
	protected java.io.PrintWriter realPrintWriter(){

		java.io.PrintWriter real = this.realPrintWriter;
		// The wrapper is built once and cached, so repeated calls return the same
		// java.io.PrintWriter.
		if( null == real ){
			final StringBuilder out = this.out;
			real = this.realPrintWriter = new java.io.PrintWriter( new Writer(){

				@Override
				public void write( final char[] cbuf, final int off, final int len ){
					out.append( cbuf, off, len );
				}

				@Override
				public void flush(){}

				@Override
				public void close(){}
			} );
		}
		return real;
	}
}
