/*
 * Groups several concrete products under one title as cases, each pairing a product with the
 * attribute values that pick it. init must run after deserialization: it builds the id-to-product
 * cache and the attribute groups, and until then the selection and dough methods see no products
 * and getGroups returns null. Selection is stored as a product id and resolved through the cache,
 * falling back to the first case. The dough methods bucket cached products by dough type and sort
 * them by size.
 */
package com.vallaro.model.Products.Syntetic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

import com.vallaro.model.Products.Syntetic.Product;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SynteticProduct {

    private String title;
    private String description;
    @JsonProperty("cases")
    private List<ProductCase> cases;

    @JsonProperty("for_adult")
    private int forAdult;

    private List<AttributeGroup> groups;
    private Map<String, Product> productsCache;
    /**
     * Only an id is stored; one missing from the cache is replaced by the default product's id in
     * getSelectedProduct.
     */
    private String selectedProductId;

    public int getForAdult() {
        return forAdult;
    }

    public void setForAdult(int forAdult) {
        this.forAdult = forAdult;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<ProductCase> getCases() {
        return cases;
    }

    public void setCases(List<ProductCase> cases) {
        this.cases = cases;
    }

    public Product getDefaultProduct(){
        ProductCase defaultCase = getDefaultCase();
        return defaultCase == null ? null : defaultCase.getProduct();
    }

    /**
     * The first case in the list counts as default; null or empty cases give null.
     */
    public ProductCase getDefaultCase(){
        return cases == null || cases.size() == 0 ? null : cases.get(0);
    }

    public Map<String, Product> getProductsCache(){
        return productsCache;
    }

    /**
     * Returns null before init. On a cache miss it falls back to the default product and stores
     * that id, so later calls hit the cache.
     */
    public Product getSelectedProduct() {
        Product product = null;
        if(productsCache != null){
            product = productsCache.get(selectedProductId);
            if(product == null){
                product = getDefaultProduct();
                if(product != null){
                    selectedProductId = product.getId();
                }
            }
        }
        return  product;
    }

    public void select(Product product) {
        selectedProductId = product.getId();
    }

    public void select(String productId) {
        selectedProductId = productId;
    }

    /**
     * Keeps, in case order, the products of cases containing all the given attributes whose
     * product reports isEmpty() as false.
     */
    public List<Product> getVariants(List<Attribute> attributes){
        List<Product> result = new ArrayList<>();
        for (ProductCase c : cases){
            if (c.isValid(attributes) && !c.getProduct().isEmpty()) result.add(c.getProduct());
        }
        return result;
    }

    /**
     * Concatenates the attribute lists of every case whose product id equals the given product's,
     * so a product in two cases yields both lists.
     */
    public List<Attribute> getProductAttributes(Product product){
        List<Attribute> result = new ArrayList<>();
        for (ProductCase c : cases){
            if (c.getProductId().equals(product.getId())){
                List<Attribute> attributesList = c.getAttributesList();
                if(attributesList != null){
                    result.addAll(attributesList);
                }
            }
        }
        return result;
    }


    /**
     * Rebuilds cache and groups on each call. Cases whose product has a null id are neither cached
     * nor grouped. Attributes with a null, empty or "-" value title are removed from the case's
     * own list, so isValid and the title lookups no longer see them; looping over a copy allows
     * that removal. A product id seen twice keeps the later product.
     */
    public void init(){
        productsCache = new HashMap<>();
        groups = new ArrayList<>();
        if(cases != null){
            for(ProductCase cazze : cases){
                Product product = cazze.getProduct();
                String id = product.getId();
                if(id!=null){
                    List<Attribute> attributes = cazze.getAttributesList();
                    if(attributes!=null){
                        List<Attribute> iterable = new ArrayList<>(attributes);
                        // attributes without a value title are dropped, the rest are grouped by attribute
                        for(Attribute attribute : iterable){
                            if(attribute.getAttrValueTitle() == null || attribute.getAttrValueTitle().length() == 0 || attribute.getAttrValueTitle().equals("-")){
                                attributes.remove(attribute);
                            }else {
                                AttributeGroup group = new AttributeGroup(attribute.getAttrId(), attribute.getAttrTitle());
                                if(!groups.contains(group)){
                                    groups.add(group);
                                }else {
                                    int i = groups.indexOf(group);
                                    group = groups.get(i);
                                }
                                group.addAttribute(attribute);
                            }
                        }
                    }
                    productsCache.put(id, product);
                }
            }
        }
    }

    /**
     * Returns one product per dough type, whichever the HashMap iteration meets first, so that
     * choice and the list order are not fixed. A product with no dough type and group id "9" is
     * set to "trad" in place first; other null and empty dough types get separate buckets.
     */
    public List<Product> getDoughVariants(){
        Map<String, Product> byDough = new HashMap<>();

        if(productsCache != null){
            Collection<Product> vals = productsCache.values();
            for(Product product : vals){
                String dType = product.getDoughType();
                if((dType == null || dType.length() == 0) && product.getGroup_id()!=null && product.getGroup_id().equalsIgnoreCase("9")){
                    dType = "trad";
                    product.setDoughType(dType);
                }
                if(!byDough.containsKey(dType)){
                    byDough.put(dType, product);
                }
            }
        }
        return new ArrayList<>(byDough.values());
    }

    /**
     * Matches dough type ignoring case, then sorts by product_size with String.compareTo, which is
     * lexicographic, so "30" sorts before "4".
     */
    public List<Product> getSizesByCurrentDough(String doughType){
        List<Product> productsByDough = new ArrayList<>();

        if(productsCache != null){
            Collection<Product> values = productsCache.values();
            for(Product product : values){
                String dType = product.getDoughType();
                if(doughType.equalsIgnoreCase(dType)){
                    productsByDough.add(product);
                }
            }
            Collections.sort(productsByDough, new Comparator<Product>() {
                @Override
                public int compare(Product lhs, Product rhs) {
                    String ls = lhs.getProduct_size();
                    String rs = rhs.getProduct_size();
                    // Products without a size come first.
                    return ls == null ? (rs == null ? 0 : -1) : rs == null ? 1 : ls.compareTo(rs);
                }
            });
        }
        return productsByDough;
    }

    public List<AttributeGroup> getGroups() {
        return groups;
    }

    /**
     * Keeps source order and duplicates, dropping each entry equal by Attribute.equals to any
     * entry of exclude.
     */
    public static List<Attribute> filterAttributes(List<Attribute> source, List<Attribute> exclude){
        List<Attribute> attributes = new ArrayList<>();
        for(Attribute attribute : source){
            if(!exclude.contains(attribute)){
                attributes.add(attribute);
            }
        }
        return attributes;
    }

    /**
     * Returns the value title of the product's first attribute whose attribute id equals groupId,
     * or null when none matches.
     */
    public String getAttributeTitleByProduct(Product item, String groupId) {
        String res = null;
        List<Attribute> attrs = getProductAttributes(item);
        for (Attribute a : attrs){
            if(a.getAttrId().equals(groupId)){
                res = a.getAttrValueTitle();
                break;
            }
        }
        return res;
    }

    /**
     * Same lookup as getAttributeTitleByProduct, returning the value description instead.
     */
    public String getAttributeDescrByProduct(Product item, String groupId) {
        String res = null;
        List<Attribute> attrs = getProductAttributes(item);
        for (Attribute a : attrs){
            if(a.getAttrId().equals(groupId)){
                res = a.getAttrValueDescription();
                break;
            }
        }
        return res;
    }
}
