/*
 * Sets the user name, password, update command "ufw", version command "ver" and form path that
 * ProductUpdateInfo keeps for this product.
 */
package mitanor;

class DGyFrmwUpdateInfo extends ProductUpdateInfo{

    // ---------------------------------------------
    // <DGyFrmwUpdateInfo::DGyFrmwUpdateInfo>
    // ---------------------------------------------
    public DGyFrmwUpdateInfo(){ 
        super("rgb","PASSWORD_PLACEHOLDER","ufw","ver","/goform/DGyGoForm/DGyGoForm");
    }//DGyFrmwUpdateInfo

}//DGyFrmwUpdateInfo
