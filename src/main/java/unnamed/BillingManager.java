package unnamed;

/**
 * The game's store: the products it offers and their purchase.
 */
public class BillingManager {

	public int getProductCount() {
		return 0;
	}

	public int getProductOrder(int index) {
		return index;
	}

	public String getProductName(int index) {
		return "";
	}

	public void purchase(int index) {
	}
}
