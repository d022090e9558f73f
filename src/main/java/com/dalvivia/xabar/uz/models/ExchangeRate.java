package com.dalvivia.xabar.uz.models;

/**
 * Exchange-rate document. XmlHelper keeps a serializer for it; nothing reads its content.
 */
public class ExchangeRate {
}
