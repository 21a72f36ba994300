/*
 * An empty article whose type is set, built through Article's type constructor.
 */
package com.seltelor.lazymediadeluxe.content;

public class SetArticle extends Article {

	public SetArticle() {
		super(ArticleType.set);
	}
}
