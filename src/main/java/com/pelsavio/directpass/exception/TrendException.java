/*
 * Unchecked exception that carries an ErrorConstant code; the Throwable-only constructor leaves
 * the code at 0, which ExceptionHandler treats as having no code.
 */
package com.pelsavio.directpass.exception;

public class TrendException extends RuntimeException
{
	private static final long serialVersionUID = -4366204717336184472L;
	// Error Code
	private int errorConstant = 0;

	public TrendException(String message, int errorConstant)
	{
		super(message);
		this.errorConstant = errorConstant;
	}

	public TrendException(String detailMessage, Throwable throwable, int errorConstant)
	{
		super(detailMessage, throwable);
		this.errorConstant = errorConstant;

	}

	public TrendException(Throwable throwable)
	{
		super(throwable);
	}

	public int getErrorConstant()
	{
		return errorConstant;
	}

}
