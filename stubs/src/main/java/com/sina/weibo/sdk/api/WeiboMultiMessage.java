// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a text-and-media message.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
