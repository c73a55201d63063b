package apicalls

// A pending call to an API, which the client's state runs or rejects.
class ApiCall
