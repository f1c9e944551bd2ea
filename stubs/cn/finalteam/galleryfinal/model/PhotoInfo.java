// Stand-in for GalleryFinal's PhotoInfo (cn.finalteam.galleryfinal.model), which no registry serves.
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {

    private final String photoPath;

    public PhotoInfo(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
