/*
 * Plain holder for one contact: the staff name and phone number that the list adapter shows and
 * that the call screen receives, plus an id.
 */
package acm.bit.com.bitcontactsapp;

public class contactsClass {
    private int id;
    private String staff;
    private String phone;

    public void setId(int id) {
        this.id = id;
    }

    public String getStaff() {
        return staff;
    }

    public void setStaff(String staff) {
        this.staff = staff;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
