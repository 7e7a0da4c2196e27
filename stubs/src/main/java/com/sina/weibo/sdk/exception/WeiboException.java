// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a failed Weibo call. The stand-in never fails.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
