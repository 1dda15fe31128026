// 入口页面：两个页签，各为一个表格
function cell(value, first) {
	return {value: value, hAlign: first ? "left" : "center", backgroundColor: "#FFFFFFFF", fontSize: "14", fontBold: "false", color: "#FF333333"};
}
function title(value) {
	return {value: value, backgroundColor: "#FFFFFFFF", fontSize: "14", fontBold: "true", color: "#FF000000"};
}
function table(id, rows) {
	var contentArray = [];
	for (var i = 0; i < rows.length; i++) {
		contentArray.push([cell(rows[i][0], true), cell(rows[i][1], false)]);
	}
	return {type: "emp-table", id: id, firstColumnWidth: "120", otherColumnWidth: "200",
		dataSource: {titleArray: [title("Name"), title("Value")], contentArray: contentArray}};
}
var greeting = jsonData && jsonData.msgType ? "Message " + jsonData.msgType : "Welcome";
EventManager.add("1onBack", function (data) {
	greeting = "Back";
});
({
	type: "emp-tab", id: "tab1", "class": "bar", position: "bottom", selectedBackground: "@selected_color",
	tabItems: [{title: "Home"}, {title: "About"}],
	tabPage: {type: "emp-viewpager", children: [
		table("home", [["Status", greeting], ["App", "portal"]]),
		table("about", [["Client", "EMP"], ["Engine", "Rhino"]])
	]}
})
