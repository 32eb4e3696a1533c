/*
 * Holds one store tile's name, image, icon name and link, and whether the link opens in the
 * browser; the no-argument constructor leaves every field null or false.
 */
package raldevel.onlineshopping.all;

/** A store tile as the database holds it. */
public class CategoryItem {
    private String name;
    private String image;
    private String iconName;
    private String link;
    private boolean openInBrowser;

    public CategoryItem() {
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIconName() {
        return iconName;
    }

    public String getLink() {
        return link;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }
}
