/*
 * Holds the client-side copy of the cart: an empty flag, item count, total sum, drink and snack
 * suggestions, and a list of CartProduct rows. setProducts rebuilds the rows from server
 * BasketProduct data and formats each modifier as a display string. addProductManually appends a
 * row with no server counterpart. Lookups by cart ID scan the list in order. The flag and counters
 * are set separately from the list, and setProducts leaves them unchanged; clear resets flag,
 * counters and list together.
 */
package com.vallaro.model;

import com.vallaro.model.BasketModel.BasketProduct;
import com.vallaro.model.BasketModel.Suggestion;
import com.vallaro.model.Products.Modifier;

import java.util.ArrayList;
import java.util.List;

public class LocalBasket {


    // признак того, что корзина пуста
    private boolean emptyFlag = true;

    /**
     * Set from outside; it is not counted from the products list.
     */
    private int totalItemsCount;

    // общая сумма корзины
    private int totalSum;


    private Suggestion drinkSuggestion;

    private Suggestion snackSuggestion;

    // Список с товарами.
    private ArrayList<CartProduct> products = new ArrayList<CartProduct>();

    /**
     * The drink and snack suggestions keep their values.
     */
    public void clear() {

        emptyFlag = true;

        totalItemsCount = 0;
        totalSum = 0;

        products.clear();

    }

    public boolean isEmpty() {
        return emptyFlag;
    }

    public void setEmpty(boolean flag) {
        emptyFlag = flag;
    }

    public int getTotalItemsCount() {
        return totalItemsCount;
    }

    public void setTotalItemsCount(int count) {
        totalItemsCount = count;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int sum) {
        totalSum = sum;
    }

    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    /**
     * Because the list is cleared first, getProductByCartId only finds rows added earlier in this
     * same loop. A repeated cart ID therefore reuses that row object, appends more modifiers to it
     * and adds it to the list a second time.
     */
    public void setProducts(List<BasketProduct> api_products) {
        products.clear();
        CartProduct cart_product;
        for (BasketProduct api_cart_product : api_products) {
            cart_product = getProductByCartId(api_cart_product.getCartProductId());
            if (cart_product == null) {
                cart_product = new CartProduct();
            }
            cart_product.setCartProductId(api_cart_product.getCartProductId());
            cart_product.setImagePath(api_cart_product.getPic());
            cart_product.setCartProductTitle(api_cart_product.getTitle());
            cart_product.setCartProductDescription(api_cart_product.getShort_description());
            cart_product.setProductPrice(api_cart_product.getProduct_sum());
            cart_product.setProductCount(api_cart_product.getCount());
            // A null modifier list adds no modifier strings.
            if (api_cart_product.getModifiers() != null) {
                if (api_cart_product.getModifiers().size() > 0) {
                    for (Modifier itModifier : api_cart_product.getModifiers()) {
                        // An inverted modifier (flag 1) is shown with a leading dash. Any other is
                        // shown as "+ title", with " x3" added for a count of 3 and nothing for a
                        // count of 1.
                        if (itModifier.getInverted_modifier() == 1) {
                            cart_product.addModifier("– " + itModifier.getTitle());
                        } else {
                            cart_product.addModifier("+ " + itModifier.getTitle() + (itModifier.getCount() > 1 ? " x" + itModifier.getCount() : ""));
                        }
                    }
                }
            }


            // Fields not copied above stay reachable through getOriginalProduct.
            cart_product.setOriginalProduct(api_cart_product);
            products.add(cart_product);
        }
    }

    public void addProductManually(String product_title, int product_price) {
        products.add(new CartProduct(product_title, product_price));
    }

    /**
     * Does nothing if no row has that ID.
     */
    public void setProductImageByCartId(String cartProdId, String image){
        CartProduct product = getProductByCartId(cartProdId);
        if(product!=null)
            product.setImagePath(image);
    }

    /**
     * Returns null both when no row matches and when the matching row has no image path.
     */
    public String getProductImageByCartId(String cartProdId){
        CartProduct product = getProductByCartId(cartProdId);
        return product==null?null:product.getImagePath();
    }

    /**
     * Returns the first match. Every row's ID must be non-null, since equals is called on it.
     */
    public CartProduct getProductByCartId(String cartProdId){
        for(CartProduct product : products){
            if(product.getCartProductId().equals(cartProdId)){
                return product;
            }
        }

        return null;
    }

    public Suggestion getDrinkSuggestion() {
        return drinkSuggestion;
    }

    public void setDrinkSuggestion(Suggestion drinkSuggestion) {
        this.drinkSuggestion = drinkSuggestion;
    }

    public Suggestion getSnackSuggestion() {
        return snackSuggestion;
    }

    public void setSnackSuggestion(Suggestion snackSuggestion) {
        this.snackSuggestion = snackSuggestion;
    }

    /**
     * Inner class, so rows exist only through a LocalBasket. The no-argument constructor leaves
     * every field null or zero until setProducts fills it.
     */
    public class CartProduct {

        private String cartProductId;

        private String cartProductTitle;
        private String cartProductDescription;
        private int productPrice;
        private int productCount;
        private String imagePath;
        private BasketProduct originalProduct;

        /**
         * Nothing in this class removes entries; setProducts only appends to it.
         */
        private List<String> modifierList = new ArrayList<>();

        public CartProduct() {
        }

        /**
         * Used by addProductManually: the ID, description and image are empty strings and the
         * count is 1. No original product is set, and the empty ID means a lookup with "" finds
         * this row.
         */
        public CartProduct(String cartProductTitle, int productPrice) {
            cartProductId = "";
            cartProductDescription = "";
            imagePath = "";
            productCount = 1;
            this.cartProductTitle = cartProductTitle;
            this.productPrice = productPrice;
        }

        public String getCartProductId() {
            return cartProductId;
        }

        public void setCartProductId(String cartProductId) {
            this.cartProductId = cartProductId;
        }

        public String getCartProductTitle() {
            return cartProductTitle;
        }

        public void setCartProductTitle(String productTitle) {
            this.cartProductTitle = productTitle;
        }

        public String getCartProductDescription() {
            return cartProductDescription;
        }

        public void setCartProductDescription(String productDescription) {
            this.cartProductDescription = productDescription;
        }

        public int getProductPrice() {
            return productPrice;
        }

        public void setProductPrice(int productPrice) {
            this.productPrice = productPrice;
        }

        public int getProductCount() {
            return productCount;
        }

        public void setProductCount(int productCount) {
            this.productCount = productCount;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }


        public void addModifier(String modifier) {
            this.modifierList.add(modifier);
        }

        public List<String> getModifierList() {
            return modifierList;
        }

        public BasketProduct getOriginalProduct() {
            return originalProduct;
        }

        public void setOriginalProduct(BasketProduct originalProduct) {
            this.originalProduct = originalProduct;
        }
    }
}
