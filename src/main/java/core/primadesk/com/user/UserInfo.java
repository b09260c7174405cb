/*
 * A plain Serializable bean of profile fields. UserMgr persists only firstName, lastName, email
 * and hintQuestion. A profile rebuilt from preferences after a restart therefore has the password,
 * the hint answer and both NotChange values set to null.
 */
package core.primadesk.com.user;

import java.io.Serializable;

/**
 * The user's profile. The "NotChange" values carry the current password and hint answer when the
 * user leaves those fields empty in an update.
 */
public class UserInfo implements Serializable {

    /**
     * Fixed version id for Java serialization. While it stays the same, an object written before a
     * field was added still deserializes, and the new field comes back null.
     */
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String email;
    /**
     * setUserInfo in UserMgr never writes this field to preferences. It lives only as long as the
     * object that holds it.
     */
    private String password;
    private String hintQuestion;
    private String hintQuestionAnswer;
    private String passwordNotChange;
    private String hintQuestionAnswerNotChange;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getHintQuestion() { return hintQuestion; }
    public void setHintQuestion(String hintQuestion) { this.hintQuestion = hintQuestion; }
    public String getHintQuestionAnswer() { return hintQuestionAnswer; }
    public void setHintQuestionAnswer(String hintQuestionAnswer) { this.hintQuestionAnswer = hintQuestionAnswer; }
    public String getPasswordNotChange() { return passwordNotChange; }
    public void setPasswordNotChange(String passwordNotChange) { this.passwordNotChange = passwordNotChange; }
    public String getHintQuestionAnswerNotChange() { return hintQuestionAnswerNotChange; }
    public void setHintQuestionAnswerNotChange(String hintQuestionAnswerNotChange) { this.hintQuestionAnswerNotChange = hintQuestionAnswerNotChange; }
}
