/*
 * CharSequence that shows a prefix followed by a number's decimal digits, written right-aligned
 * into a fixed char buffer so the text can change without new strings. basep marks where the
 * visible digits begin.
 */
package com.doodlemobile.basket.util;

public class IntegerCharSequence implements CharSequence {
	protected String prefix;
	protected char [] chars;
	protected long value = -1;
	protected int basep = 0;
	protected int maxsize;
	protected boolean fillZero;
	
	public IntegerCharSequence(String prefix, int maxsize, boolean fillZero) {
		this.prefix = prefix;
		chars = new char[maxsize];
		this.maxsize = maxsize;
		this.fillZero = fillZero;
		setValue(0);
	}
	
	public IntegerCharSequence setValue(long value) {
		// An equal value skips the rewrite; value starts at -1 so the constructor's setValue(0)
		// still fills the buffer.
		if(value != this.value) {
			boolean bSign = true;
			this.value = value;
			if(value<0) {bSign = false;value=-value;};
			int i;
			for(i=0;i<maxsize;++i) {
				chars[maxsize-1-i] = (char) ('0' + value%10);
				value /= 10;
				// Without fillZero the loop stops at the highest nonzero digit: 42 with maxsize 5
				// gives basep 3 and two visible digits; with fillZero all five stay, as 00042.
				if(value == 0 && fillZero == false) {
					basep = (maxsize-1-i);
					break;
				}
			}
			if(!bSign) {
				// The minus sign takes the slot before the digits, or overwrites the first digit
				// when basep is 0.
				if(basep>0) --basep;
				chars[basep] = '-';
			}
			return this;
		}else{
			return this;
		}
	}
	
	@Override
	public char charAt(int index) {
		if(index<prefix.length()) return prefix.charAt(index);
		else return chars[index-prefix.length()+basep];
	}
	@Override
	public int length() {
		return prefix.length() + (maxsize-basep);
	}
	@Override
	public CharSequence subSequence(int start, int end) {
		throw new UnsupportedOperationException();
	}
	
	public int getValue() {
		return (int) value;
	}
	
	public long getLongValue() {
		return value;
	}
}
