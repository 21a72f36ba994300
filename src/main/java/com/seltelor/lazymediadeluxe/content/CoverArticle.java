/*
 * An empty article whose type is cover.
 */
package com.seltelor.lazymediadeluxe.content;

public class CoverArticle extends Article {

	public CoverArticle() {
		super(ArticleType.cover);
	}
}
