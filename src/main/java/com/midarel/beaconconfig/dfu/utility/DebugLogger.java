package com.midarel.beaconconfig.dfu.utility;

/**
 * Every method here has an empty body, so calls ignore their tag and message and log nothing.
 */
public class DebugLogger
{
	/**
	 * All methods are static, so an instance is never needed.
	 */
	public DebugLogger ()
	{
	}

	// 打印 log（当前均为空实现）

	/**
	 * v 详细日志
	 */
	public static void v(final String theMainTag, final String msg)
	{
	}

	//for log verbose end

	/**
	 * d 调试日志
	 */
	public static void d(final String theMainTag, final String msg)
	{
	}

	// for log debug end

	/**
	 * i 信息日志
	 */
	public static void i(final String theMainTag, final String msg)
	{
	}

	//for log info end

	/**
	 * w 警告日志
	 */
	public static void w(final String theMainTag, final String msg)
	{
	}

	//for log warning end

	/**
	 * e 错误日志
	 */
	public static void e(final String theMainTag, final String msg)
	{
	}

	//for log error end

	/**
	 * wtf 日志
	 */
	public static void wtf(final String theMainTag, final String msg)
	{
	}

	//for log wtf end
}
