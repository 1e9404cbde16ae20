package com.ixnoza.lwp.common;

/**
 * Raised when remote settings or a banner bitmap can't be read, downloaded or parsed.
 */
public class BannerLoadException extends Exception
{
	public BannerLoadException()
	{
		super();
	}
}
