package com.nortedex.inappslib;

/**
 * Base InApp item object
 */

public class BaseInAppItem {

	//region MODEL OBJECT VARIABLES
	private String identifier;
	/**
	 * A Boolean object, so it stays null until setIsPurchased is called, and unboxing it at that
	 * point throws.
	 */
	private Boolean isPurchased;
	private String productPriceText;
	private double productPriceValue;
	private double oldPriceValue;
	private String currencyCode;
	private String currencySymbol;
	//endregion
	
	//region MODEL OBJECT GETTERS AND SETTERS
	/**
	 * Returns the product identifier
	 * @return product identifier
	 */
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Sets the product identifier
	 * @param identifier product identifier
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Returns the currency code of the product price
	 * @return product currency code
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}
	
	/**
	 * Sets the currency code of the product price
	 * @param currencyCode product currency code
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	/**
	 * Returns the product text representation of its price e.g. $5.99
	 * @return product price text representation
	 */
	public String getProductPriceText() {
		return productPriceText;
	}
	
	/**
	 * Sets the product text representation of its price e.g. $5.99
	 * @param productPriceText product price text representation
	 */
	public void setProductPriceText(String productPriceText) {
		this.productPriceText = productPriceText;
	}
	
	/**
	 * Retrieves a boolean depending if the product is purchased or not
	 * @return true if the product is purchased
	 */
	public Boolean isPurchased(){
		return isPurchased;
	}
	
	/**
	 * Sets the purchase state of the product
	 * @param isPurchased true if the product is purchased
	 */
	public void setIsPurchased(boolean isPurchased){
		this.isPurchased = isPurchased;
	}

	/**
	 * Returns the product price value as a number
	 * @return product price value
	 */
	public double getProductPriceValue() {
		return productPriceValue;
	}
	
	/**
	 * Sets the product price value as a number
	 * @param productPriceValue product price value
	 */
	public void setProductPriceValue(double productPriceValue) {
		this.productPriceValue = productPriceValue;
	}

	public double getOldPriceValue() {
		return oldPriceValue;
	}

	public void setOldPriceValue(double oldPriceValue) {
		this.oldPriceValue = oldPriceValue;
	}

	//endregion

    @Override
    public String toString() {
        return "identifier: "+identifier+", isPurchase: "+isPurchased+", productPriceText: "+productPriceText+", productPriceValue:"+productPriceValue+", oldPriceValue: "+oldPriceValue+", currencyCode:"+currencyCode;
    }
	
	/**
	 * Identifiers compare ignoring case, and a plain String with the same identifier is also
	 * treated as equal, so a list lookup can use either form. hashCode is not overridden, so
	 * hash-based collections do not follow this equality.
	 */
	@Override
	public boolean equals(Object o) {
		// Without an identifier, only the same instance is equal.
		if (identifier==null)
			return super.equals(o);
		
		if (o instanceof String)
			return identifier.equalsIgnoreCase((String) o);
		else if (o instanceof BaseInAppItem)
			return identifier.equalsIgnoreCase(((BaseInAppItem) o).identifier);
		
		return false;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
}
