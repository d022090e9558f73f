package com.dalvivia.xabar.uz.models.rss;

/**
 * RSS document. XmlHelper keeps a serializer for it; nothing reads its content.
 */
public class Rss {
}
