/*
 * One price line of a connector; name, price and unit may each be null.
 */
package app.charging.model

class Tariff(val name: String?, val price: String?, val unit: String?)
