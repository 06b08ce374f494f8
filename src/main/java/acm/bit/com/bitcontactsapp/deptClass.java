/*
 * Plain holder for one department, with its id and code. The tests expect id -1 for the "ALL
 * DEPTS" entry.
 */
package acm.bit.com.bitcontactsapp;

public class deptClass {
    private int id;
    private String code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
