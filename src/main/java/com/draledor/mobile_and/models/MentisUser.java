/*
 * A user profile mapped both to the ORMLite "profiles" table, keyed by mentisId, and to JSON
 * through Jackson. The JSON "name" object is decoded into a Name, and its parts are copied into
 * the firstName and lastName columns. lastDependent is steered toward a real dependent: if it is
 * null, "-", or the user's own id, it may be replaced by the uid of the first element of
 * dependents. That fallback only applies once dependents is set, so the outcome depends on the
 * order in which the setters run. devices and the Name object have no @DatabaseField and are not
 * stored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "profiles")
public class MentisUser {

    /**
     * mentisId is the primary key, and it is also exchanged as the JSON "uid" through getMentisId
     * and setMentisId.
     */
    @DatabaseField(columnName= "mentisId", id = true)
    private String mentisId;

    @DatabaseField(columnName= "lastName")
    private String lastName;

    @DatabaseField(columnName= "firstName")
    private String firstName;

    @DatabaseField(columnName= "lastDependent")
    private String lastDependent;

    @DatabaseField(columnName= "email")
    private String email;

    @DatabaseField(columnName= "nickname")
    private String nickname;

    @DatabaseField(columnName= "oAuthId")
    private String oAuthId;

    /**
     * DataType.SERIALIZABLE stores the whole array as one serialized value in a single column.
     */
    @DatabaseField(columnName= "roles", dataType = DataType.SERIALIZABLE)
    private String[] roles;

    @DatabaseField(columnName= "pictureUrl")
    private String pictureUrl;

    @DatabaseField(columnName= "ethnicity")
    private String ethnicity;

    @DatabaseField(columnName= "subjectId")
    private String subjectId;

    @DatabaseField(columnName= "birthDate")
    private String birthDate;

    @DatabaseField(columnName= "studyStartDate")
    private String studyStartDate;

    /**
     * eager = true loads the dependent rows together with the profile whenever the profile is
     * queried.
     */
    @ForeignCollectionField(eager = true)
    private Collection<Dependent> dependents;

    private ArrayList<Device> devices;

    private Name _name;

    public String getStudyStartDate() {
        return this.studyStartDate;
    }

    /**
     * Plain string concatenation: a null part prints as "null". For example, first "Ann" with a
     * null last name gives "Ann null".
     */
    public String getName() {
        return this.firstName + " " + this.lastName;
    }

    @JsonProperty("name")
    public Name getNameObj() {
        return _name;
    }

    /**
     * decodedName must be non-null. Copying its parts into the column fields makes getName and the
     * stored row reflect the JSON name.
     */
    @JsonProperty("name")
    public void setNameObj(Name decodedName) {
        _name = decodedName;
        this.firstName = decodedName.getFirstname();
        this.lastName = decodedName.getLastname();
    }

    @JsonProperty("nickname")
    public String getNickname() {
        return nickname;
    }

    @JsonProperty("nickname")
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @JsonProperty("last-Dependent")

    public String getLastDependent() {
        // When the value is null or "-", the first dependent's uid is adopted and stored, so this
        // getter changes state. The first element follows the collection's own iteration order,
        // not the sorted order returned by getDependents.
        if ((lastDependent == null || lastDependent.equals("-")) && dependents != null && !dependents.isEmpty()) {
            lastDependent = ((Dependent) dependents.toArray()[0]).getUid();

        }
        return lastDependent;
    }

    @JsonProperty("last-Dependent")
    public void setLastDependent(String lastDependent) {
        // A null value, or one equal to mentisId, is replaced by the first dependent's uid when
        // dependents exist. Otherwise it is stored as given. For example, with mentisId "u1", an
        // incoming "u1" and dependents iterating d7 then d3, the result is "d7".
        if (lastDependent == null || lastDependent.equals(mentisId)) { //In case we're receiving the users id, we want to make it search for a dependent
            if(dependents != null && !dependents.isEmpty()) {
                this.lastDependent = ((Dependent) dependents.toArray()[0]).getUid();
            } else {
                this.lastDependent = lastDependent;
            }
        }
        else {
            this.lastDependent = lastDependent;
        }
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    @JsonProperty("email")
    public String getEmail() {
        return this.email;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty("roles")
    public String[] getRoles() {
        return this.roles;
    }

    @JsonProperty("roles")
    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    @JsonProperty("birthDate")
    public String getBirthDate() {
        return this.birthDate;
    }

    @JsonProperty("birthDate")
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    @JsonProperty("picture")
    public String getPictureUrl() {
        return this.pictureUrl;
    }

    @JsonProperty("picture")
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    @JsonProperty("subjectId")
    public String getSubjectId() {
        return this.subjectId;
    }

    @JsonProperty("subjectId")
    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @JsonProperty("ethnicity")
    public String getEthnicity() {
        return this.ethnicity;
    }

    @JsonProperty("ethnicity")
    public void setEthnicity(String ethnicity) {
        this.ethnicity = ethnicity;
    }

    @JsonProperty("uid")
    public String getMentisId() {
        return this.mentisId;
    }

    @JsonProperty("uid")
    public void setMentisId(String mentisId) {
        this.mentisId = mentisId;
    }

    public String getOAuthId() {
        return oAuthId;
    }

    public void setOAuthId(String oAuthId) {
        this.oAuthId = oAuthId;
    }

    /**
     * Returns a new sorted copy, so Dependent must be Comparable, and editing the returned list
     * leaves the stored collection unchanged. A null collection yields an empty list.
     */
    public ArrayList<Dependent> getDependents() {
        if (dependents != null) {
            ArrayList<Dependent> deps = new ArrayList<>(dependents);
            Collections.sort(deps);
            return deps;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * This covers the other call order, where lastDependent was set to the user's id before
     * dependents arrived. The argument must be non-null whenever that condition holds, because
     * isEmpty is called on it.
     */
    public void setDependents(ArrayList<Dependent> dependents) {
        this.dependents = dependents;
        // if the last dependent is the user itself, use the first dependent instead
        if (lastDependent != null && lastDependent.equals(mentisId)) {
            if (!this.dependents.isEmpty()) {
                lastDependent = ((Dependent) this.dependents.toArray()[0]).getUid();
            }
        }
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    /**
     * Non-static inner class holding the JSON "first" and "last" keys; every instance is bound to
     * an enclosing MentisUser.
     */
    public class Name {

        /**
         * @return The firstname
         */
        @JsonProperty("first")
        public String getFirstname() {
            return _firstname;
        }

        /**
         * @param firstname The first
         */
        @JsonProperty("first")
        public void setFirstname(String firstname) {
            this._firstname = firstname;
        }

        private String _firstname;

        /**
         * @return The lastname
         */
        @JsonProperty("last")
        public String getLastname() {
            return _lastname;
        }

        /**
         * @param lastname The last
         */
        @JsonProperty("last")
        public void setLastname(String lastname) {
            this._lastname = lastname;
        }

        private String _lastname;

    }
}
